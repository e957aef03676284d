/*
 * Singleton that sends the Huawei push token to the backend. A token cached in shared preferences
 * can be sent again, and each upload runs on a background thread through TokenUpdateTask. An
 * upload needs push to be enabled and a Lander that resolves HttpService and builds the API. If
 * any of these steps yields null, the upload is skipped without notice.
 */
package cn.valmeno.xrb.push.service

import android.content.Context
import android.content.SharedPreferences
import cn.valmeno.xrb.base.sdk.exception.DataException
import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.container.Lander
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.base.service.service.LanderService
import cn.valmeno.xrb.base.service.thread.ThreadHelper
import cn.valmeno.xrb.base.service.utils.RemoteSPUtils
import cn.valmeno.xrb.push.service.api.NoticeTokenApi
import cn.valmeno.xrb.push.service.huawei.QtHmsMessageService

object HuaweiPushManager {

    /**
     * Opened on first use under the name "huawei_push_token" in private mode.
     */
    private val remoteSP: SharedPreferences by lazy {
        RemoteSPUtils.getSharedPreferences(AppContext.app, "huawei_push_token", Context.MODE_PRIVATE)
    }

    /**
     * Looked up again on every read. A DataException yields null instead of propagating.
     */
    private val lander: Lander?
        get() = try {
            ServiceRouter.getService<LanderService>(LanderService::class.java).lander
        } catch (e: DataException) {
            e.printStackTrace()
            null
        }

    fun uploadCachedToken() {
        // A missing key becomes "", so nothing is sent when no token was cached.
        val token = remoteSP.getString("push_token", null) ?: ""
        if (token.isNotEmpty()) {
            uploadToken(token)
        }
    }

    /**
     * 向后台发送token
     */
    fun uploadToken(token: String) {
        if (!QtHmsMessageService.instance.isPushEnabled()) {
            return
        }

        lander?.let {
            it.resolve<HttpService>(HttpService::class.java)?.let {
                val api = it.create(NoticeTokenApi::class.java)
                api?.let {
                    // The request runs on ThreadHelper's executor, so uploadToken returns before
                    // the network call finishes.
                    ThreadHelper.execute(TokenUpdateTask(it, token))
                }
            }
        }
    }

}
