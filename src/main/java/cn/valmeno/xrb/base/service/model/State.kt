/*
 * A load status value. LOADED (1) and LOADING (2) are shared instances, and error creates status 3
 * with a Throwable. isEnd is true for loaded or error, and exception runs only when a Throwable is
 * present.
 */
package cn.valmeno.xrb.base.service.model

import androidx.annotation.Keep

@Keep
data class State private constructor(private val status: Int, val msg: Throwable? = null) {

    fun code(): Int = status

    fun exception(processError: (Throwable) -> Unit) {
        msg?.let (processError)
    }

    companion object {
        val LOADED = State(1)
        val LOADING = State(2)

        fun error(e: Throwable?) = State(3, e)
    }

    val isEnd get() = status == 1 || status == 3

    val isError get() = status == 3

    val isLoaded get() = status == 1
}
