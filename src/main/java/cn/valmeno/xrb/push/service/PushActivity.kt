/*
 * Handles clicks on Umeng offline push notifications. When a Lander can be obtained and an intent
 * arrives, it parses the "body" extra as a UMessage and forwards the message's custom field to the
 * main page. In every other case it routes to login. onCreate only sets the layout, and routing
 * happens in onMessage, which is overridden from the Umeng base class.
 */
package cn.valmeno.xrb.push.service

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import cn.valmeno.xrb.base.sdk.exception.DataException
import cn.valmeno.xrb.base.service.configs.AppConfig
import cn.valmeno.xrb.base.service.container.Lander
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.LanderService
import cn.valmeno.xrb.base.service.utils.QtLog
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.umeng.message.UmengNotifyClickActivity
import com.umeng.message.entity.UMessage
import org.json.JSONObject

class PushActivity : UmengNotifyClickActivity() {
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_mipush)
    }

    override fun onMessage(intent: Intent?) {
        super.onMessage(intent)
        // A DataException leaves lander null, which falls through to the login route.
        var lander: Lander? = null
        try {
            lander = ServiceRouter.getService<LanderService>(LanderService::class.java).lander
        } catch (e: DataException) {
            e.printStackTrace()
        }

        // A missing Lander and a null intent both lead to login.
        if (lander != null) {
            if (intent != null) {
                this.handlePushIntent(intent)
            } else {
                navigateToLogin()
            }
        } else {
            navigateToLogin()
        }
    }

    private fun handlePushIntent(intent: Intent) {
        val body = intent.getStringExtra("body")
        val thread = Thread.currentThread()
        Log.e("PushActivity", "推送消息：" + body + ",threadName:" + thread.name)
        QtLog.logError("离线推送消息,body:$body")
        // body must hold a JSON object, or the JSONObject constructor throws.
        val uMessage = UMessage(JSONObject(body))
        QtLog.logError("解析离线推送消息,custom:" + uMessage.custom)
        // Builds the same baseUrl + "main" target the other push entry uses.
        val uri = Uri.parse(AppConfig.getInstance(this).baseUrl + "main")
        val it = Intent(Intent.ACTION_VIEW, uri)
        // Only the custom field is forwarded, under the "msg" extra.
        it.putExtra("msg", uMessage.custom)
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(it)

        finish()
    }

    /**
     * The activity finishes only once the login route arrives.
     */
    private fun navigateToLogin() {
        ARouter.getInstance().build("/login/index")
                .navigation(this, object : NavCallback() {
                    override fun onArrival(postcard: Postcard) {
                        finish()
                    }
                })
    }
}
