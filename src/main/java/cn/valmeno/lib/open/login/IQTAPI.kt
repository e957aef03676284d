package cn.valmeno.lib.open.login

import android.content.Context

import androidx.annotation.Keep

/**
 * Open login through the ValmeNo app (or its web page): [login] starts a request whose result
 * reaches the listener; the auth page takes the pending request back with [createTask].
 */
@Keep
interface IQTAPI {

    /** A pending login request; running it opens the auth page again. */
    interface LoginTask : Runnable

    fun createTask(requestId: String): LoginTask?

    fun login(context: Context, listener: IUIListener)
}
