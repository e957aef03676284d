package cn.valmeno.xrb.board.ui.facade

import io.reactivex.j
import io.reactivex.k

// Emits a single empty list, then completes.
internal object EmptyListEmitter : k<List<Any>> {
    override fun a(emitter: j<List<Any>>) {
        emitter.a(emptyList())
        // Completing right after the single item means subscribers never wait for more.
        emitter.onComplete()
    }
}
