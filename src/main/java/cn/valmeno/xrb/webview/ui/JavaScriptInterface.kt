/*
 * Exposes native functions to page JavaScript through a WebView. JavaScript calls _invoke with
 * JSON naming a function alias, params and a tag. The work runs inside ThreadHelper.execute: the
 * JSON is decoded into InvokeParams and wrapped in a ParamsModel. The alias is looked up in a
 * table that is built once at construction from the @JsMethodAlias methods. Each handler replies
 * through ParamsModel, which calls evaluateJs to pass the result back to the page.
 */
package cn.valmeno.xrb.webview.ui

import android.util.Log
import android.webkit.JavascriptInterface
import cn.valmeno.xrb.base.service.configs.AppConfig
import cn.valmeno.xrb.base.service.thread.ThreadHelper
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper
import com.alipay.sdk.app.EnvUtils
import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.lang.reflect.InvocationTargetException

/**
 * serviceToken is accepted but not stored by the code here.
 */
class JavaScriptInterface(serviceToken: String, jsBridgeInterface: WebHost) {

    private val bridge = jsBridgeInterface
    private val gsonLazy = lazy { Gson() }
    /**
     * Maps an alias to its invoker. It is filled only in init, so aliases cannot be added later.
     */
    private val apiMethods = mutableMapOf<String, MethodInvoker>()

    init {
        registerMethods(this)
    }

    @JavascriptInterface
    fun _invoke(json: String) {
        ThreadHelper.execute {
            QtLog.logWarn("ThreadName:${Thread.currentThread().name},json:$json")
            //  json 转换为对象
            val invokeParams: InvokeParams = getGson().fromJson(json, InvokeParams::class.java)
            // params must be a JSON object. Any other shape, or no params, is passed on as an
            // empty object so the called method can still reply.
            val paramsModel = ParamsModel(
                    this@JavaScriptInterface, invokeParams.funName,
                    invokeParams.params?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject(), invokeParams.tag
            )
            invokeJsApiMethod(invokeParams.funName, paramsModel)
        }
    }

    @JsMethodAlias(alias = "toast")
    fun showToast(paramsMode: ParamsModel) {
        // A missing content key gives null. The time value is read but not used.
        val content = paramsMode.getString("content")
        val time = paramsMode.getInt("time")
        ToastHelper.showWarning(bridge.hostActivity, content)
    }

    @JsMethodAlias(alias = "tradePay")
    fun tradePay(paramsModel: ParamsModel) {
        val orderInfo: String? = paramsModel.getString("orderInfo")
        if (orderInfo != null) {
            // Chooses the Alipay sandbox or production environment from AppConfig before each
            // payment.
            if (AppConfig.aliPayDebug) {
                EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX)
            } else {
                EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE)
            }
            val alipay = PayTask(bridge.hostActivity);
            // payV2 waits for the Alipay flow to finish and returns a map of status strings, so
            // the reply to the page is sent only after the user has finished or left the payment.
            val result: Map<String, String> = alipay.payV2(orderInfo, true);
            val resultStatus = result.get("resultStatus");
            val resultInfo = result.get("result");
            // Only the status 9000 counts as success (the inline comment marks it as payment
            // success). Every other status gives one generic failure message.
            if ("9000" == resultStatus) {
                //   支付成功
                paramsModel.onSuccess(mapOf("result" to resultInfo))
            } else {
                //失败
                paramsModel.onFail("Payment failed");
            }
        } else {
            paramsModel.onFail("Params is empty")
        }
    }

    fun evaluateJs(javaScript: String) {
        bridge.evaluateJavascript(javaScript)
    }

    /**
     * An unknown alias gets a failure reply, so the page's callback still runs.
     */
    private fun invokeJsApiMethod(s: String, model: ParamsModel) {
        val jsAPIMethod = apiMethods[s]
        Log.d("invokeJsAPIMethod", "funcName:$s")
        if (jsAPIMethod == null) {
            Log.d("invokeJsAPIMethod", "jsAPIMethod == null")
            model.onFail("\'$s\' does not have method to use, or configuration misalignment.", "")
            return
        }
        try {
            jsAPIMethod.invoke(model)
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
            model.onFail(
                    "\'" + s + "\' " + "invoke fail." + "Message:" + e.message, ""
            )
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
            model.onFail(
                    "\'" + s + "\' " + "invoke fail." + "Message:" +
                            e.targetException.message, ""
            )
        } catch (e: Exception) {
            model.onFail(
                    ("\'" + s + "\' " + "invoke fail." + "Message:" +
                            e.message), ""
            )
        }
    }

    /**
     * Scans public methods, inherited ones included, of the given object. When two methods share
     * an alias, whichever getMethods returns last overwrites the other, and that order is
     * unspecified.
     */
    private fun registerMethods(`object`: Any) {
        for (method in `object`.javaClass
                .methods) {
            val annotation = method.getAnnotation(JsMethodAlias::class.java)
            if (annotation != null) {
                val methodInvoker = MethodInvoker(`object`, method)
                apiMethods[annotation.alias] = methodInvoker
            }
        }

    }

    private fun getGson(): Gson {
        return gsonLazy.value
    }

}
