/*
 * Emits, once, a new list of the source labels whose name contains the keyword, in source order
 * and case-sensitively, then completes.
 */
package cn.valmeno.xrb.board.ui.facade

import cn.valmeno.xrb.board.sdk.model.BoardLabelDTO
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class LabelKeywordSource(
    private val source: List<BoardLabelDTO>,
    private val keyWord: String,
) : ObservableOnSubscribe<List<BoardLabelDTO>> {
    override fun subscribe(emitter: ObservableEmitter<List<BoardLabelDTO>>) {
        val list = ArrayList<BoardLabelDTO>()
        source.forEach {
            val name = it.name ?: ""
            if (name.contains(keyWord)) {
                list.add(it)
            }
        }
        emitter.onNext(list)
        emitter.onComplete()
    }
}
