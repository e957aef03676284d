package cn.valmeno.xrb.base.service.model

/**
 * The outcome of one call: the data on success, the message on failure.
 */
class DataResult<T> private constructor(val data: T?, val msg: String?) {

    companion object {
        fun <T> success(data: T) = DataResult(data, null)

        fun <T> fail(msg: String) = DataResult<T>(null, msg)
    }
}
