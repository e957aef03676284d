/*
 * Emits one default CardComplexDetailVO and then completes, giving each subscriber a single empty
 * detail.
 */
package cn.valmeno.xrb.board.ui.facade

import cn.valmeno.xrb.board.ui.domain.CardComplexDetailVO

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

object EmptyDetailEmitter : ObservableOnSubscribe<CardComplexDetailVO> {

    override fun subscribe(emitter: ObservableEmitter<CardComplexDetailVO>) {
        emitter.onNext(CardComplexDetailVO())
        emitter.onComplete()
    }
}
