/*
 * Handles messages on the main looper against a target held only weakly, so queued messages don't
 * keep it alive. Subclasses implement onMessage, which is skipped once the target has been
 * collected.
 */
package cn.valmeno.xrb.webview.ui

import android.os.Handler
import android.os.Looper
import android.os.Message

import java.lang.ref.WeakReference

abstract class WeakHandler<T>(f: T) : Handler(Looper.getMainLooper()) {

    private var fragmentRef: WeakReference<T>? = WeakReference(f)

    private val fragment: T
        get() = fragmentRef?.get() as T

    override fun handleMessage(msg: Message) {
        fragmentRef?.get()?.let {
            onMessage(msg, it)
        }
    }

    abstract fun onMessage(msg: Message, t: T)
}
