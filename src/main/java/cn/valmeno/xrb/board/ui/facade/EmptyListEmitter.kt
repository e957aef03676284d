package cn.valmeno.xrb.board.ui.facade

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

// Emits a single empty list, then completes.
internal object EmptyListEmitter : ObservableOnSubscribe<List<Any>> {
    override fun subscribe(emitter: ObservableEmitter<List<Any>>) {
        emitter.onNext(emptyList())
        // Completing right after the single item means subscribers never wait for more.
        emitter.onComplete()
    }
}
