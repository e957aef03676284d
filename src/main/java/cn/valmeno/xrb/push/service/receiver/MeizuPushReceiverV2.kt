/*
 * Extends the Meizu push receiver so that, after the parent handles a registration status, a
 * non-empty push ID is logged and saved under "meizu_pushId" in the "device_push_token"
 * preferences opened through RemoteSPUtils.
 */
package cn.valmeno.xrb.push.service.receiver

import android.content.Context
import android.content.SharedPreferences

import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.utils.RemoteSPUtils
import cn.valmeno.xrb.base.service.utils.QtLog

import com.meizu.cloud.pushsdk.platform.message.RegisterStatus

import org.android.agoo.mezu.MeizuPushReceiver

class MeizuPushReceiverV2 : MeizuPushReceiver() {

    private fun devicePushTokenPreferences(context: Context): SharedPreferences =
        RemoteSPUtils.getSharedPreferences(context, "device_push_token", Context.MODE_PRIVATE)

    override fun onRegisterStatus(context: Context?, status: RegisterStatus?) {
        super.onRegisterStatus(context, status)
        // A null status or an empty push ID leaves the stored value untouched.
        if (status != null && !status.pushId.isNullOrEmpty()) {
            val pushId = status.pushId
            QtLog.logError("Meizu push ID:$pushId")
            // When no context is passed, the application context is used, so the ID is still
            // stored.
            val appContext = context ?: AppContext.app
            devicePushTokenPreferences(appContext)
                .edit()
                .putString("meizu_pushId", pushId)
                .apply()
        }
    }
}
