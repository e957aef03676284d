package cn.valmeno.xrb.board.ui.facade

/**
 * An observer of a request's result: onNext hands the result to onSuccess; errors and completion
 * do nothing unless overridden.
 */
abstract class KBNetworkObserver<T : Any> : BaseObserver<T>() {
    abstract fun onSuccess(result: T)

    override fun onNext(t: T) {
        onSuccess(t)
    }
}
