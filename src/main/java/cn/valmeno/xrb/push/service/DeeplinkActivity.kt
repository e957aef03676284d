/*
 * Entry screen for push-opened intents. If the Lander service yields a Lander, it packs the intent
 * extras into JSON and forwards them to the main page as a view intent. Otherwise it routes to
 * login. Both onCreate and onNewIntent feed the same handler, so an instance that is reused reacts
 * to each new intent. The activity finishes itself after forwarding, or once the login route
 * arrives.
 */
package cn.valmeno.xrb.push.service

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import cn.valmeno.xrb.base.sdk.exception.DataException
import cn.valmeno.xrb.base.service.configs.AppConfig
import cn.valmeno.xrb.base.service.container.Lander
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.LanderService
import cn.valmeno.xrb.base.service.utils.QtLog
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonObject

class DeeplinkActivity : Activity() {

    private fun handleIntent(intent: Intent?) {
        if (intent == null) {
            finish()
            return
        }

        // A DataException from the service lookup is treated the same as having no Lander, which
        // sends the user to the login route.
        val lander: Lander? = try {
            ServiceRouter.getService<LanderService>(LanderService::class.java).lander
        } catch (e: DataException) {
            e.printStackTrace()
            null
        }

        if (lander != null) {
            openMainPage(intent)
        } else {
            navigateToLogin()
        }

        // These push metadata extras are read only after routing has already been started above.
        val msgId = intent.getStringExtra("_push_msgId")
        val cmd = intent.getStringExtra("_push_cmd_type")
        val notifyId = intent.getIntExtra("_push_notifyId", -1)
        val bundle = intent.extras
        if (bundle != null) {
            bundle.keySet()?.let { keys ->
                for (key in keys) {
                    val content = key + ":" + bundle.getString(key)
                }
            }
        }
        val log = "receive data from push, msgId = $msgId, cmd = $cmd, notifyId = $notifyId"
    }

    private fun openMainPage(intent: Intent) {
        val bundle = intent.extras
        // When extras exist, every key becomes a JSON property through getString. A key whose
        // value is not a String gets a JSON null. For example, extras {noticeId="7"} become
        // {"noticeId":"7"}.
        val msgJson = if (bundle != null) {
            val json = JsonObject()
            for (key in bundle.keySet()) {
                json.addProperty(key, bundle.getString(key))
            }
            json
        } else {
            val json = JsonObject()
            intent.getStringExtra("noticeId")?.let { json.addProperty("noticeId", it) }
            intent.getStringExtra("operationActivityId")?.let {
                json.addProperty("operationActivityId", it)
            }
            intent.getStringExtra("url")?.let {
                json.addProperty("url", it)
            }
            json
        }

        QtLog.logError("DeeplinkActivity msg:$msgJson")
        QtLog.logError("DeeplinkActivity url:" + AppConfig.getInstance(this).baseUrl + "main")
        // The target is baseUrl with "main" appended. For example, a baseUrl ending in "/" gives
        // ".../main". Whatever activity handles that URI for ACTION_VIEW receives the intent.
        val uri = Uri.parse(AppConfig.getInstance(this).baseUrl + "main")
        val it = Intent(Intent.ACTION_VIEW, uri)
        // The main page gets all of the data as one JSON string under the "msg" extra.
        it.putExtra("msg", msgJson.toString())
        // NEW_TASK lets the view intent start a new task rather than being tied to this activity's
        // task.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(it)

        // Finishing right after the launch keeps this screen from staying in the back stack.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deeplink)
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * The activity finishes only in onArrival, so it stays open until the login route has been
     * reached.
     */
    private fun navigateToLogin() {
        ARouter.getInstance().build("/login/index")
                .navigation(this, object : NavCallback() {
                    override fun onArrival(postcard: Postcard) {
                        finish()
                    }
                })
    }

    companion object {
    }
}
