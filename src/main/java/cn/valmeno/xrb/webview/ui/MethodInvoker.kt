/*
 * Binds a reflected Method to a fixed receiver and calls it with one ParamsModel argument.
 * Reflection exceptions pass through to the caller unchanged.
 */
package cn.valmeno.xrb.webview.ui

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

class MethodInvoker(private val any: Any, private val method: Method) {

    @Throws(InvocationTargetException::class, IllegalAccessException::class)
    fun invoke(model: ParamsModel?) {
        method.invoke(any, model)
    }
}
