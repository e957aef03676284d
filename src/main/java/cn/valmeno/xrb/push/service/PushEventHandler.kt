/*
 * Reacts to EventBus events by moving push delivery between Umeng and HMS messaging. On activity
 * resume and on app stop, if push is enabled in the remote preferences, it clears shown
 * notifications through UmengManager, and app stop also turns HMS push on. On login in the main
 * process it stores the account id as Umeng's user token, uploads any saved Umeng and Huawei
 * device tokens, then turns HMS push off. The results of turning HMS on or off are only logged.
 */
package cn.valmeno.xrb.push.service

import android.content.Context
import cn.valmeno.xrb.base.sdk.entity.AccountParams
import cn.valmeno.xrb.base.sdk.entity.ActivityHolder
import cn.valmeno.xrb.base.sdk.event.AppStoppedEvent
import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.utils.ProcessUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.service.utils.RemoteSPUtils
import com.huawei.hmf.tasks.OnCompleteListener
import com.huawei.hmf.tasks.Task
import com.huawei.hms.push.HmsMessaging
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PushEventHandler(private val context: Context) {

    private var userToken: String? = null

    /**
     * The HMS call completes asynchronously; the listener logs the outcome, and nothing else
     * depends on it.
     */
    private fun switchPush(boolean: Boolean) {
        if (boolean) {
            HmsMessaging.getInstance(context).turnOnPush().addOnCompleteListener(
                TurnOnCompleteListener
            )
        } else {
            HmsMessaging.getInstance(context).turnOffPush().addOnCompleteListener(
                TurnOffCompleteListener
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppResume(holder: ActivityHolder) {
        // Returns early when the activity has no application attached.
        val app = holder.activity.application ?: return
        if(!RemoteSPUtils.isAppPushOpen(app)) {
            return
        }
        UmengManager.getInstance(app).unregisterPush()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppStopEvent(event: AppStoppedEvent) {
        val app = AppContext.app ?: return
        if(!RemoteSPUtils.isAppPushOpen(app)) {
            return
        }
        UmengManager.getInstance(app).unregisterPush()
        switchPush(true)
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onLoginEvent(event: AccountParams) {
        if (!ProcessUtils.isMainProcess(context)) {
            return
        }
        // The field is overwritten before the empty check, so an event with an empty account id
        // still replaces the previous value.
        userToken = event.accountId
        if (userToken.isNullOrEmpty()) {
            return
        }
        val mgr = UmengManager.getInstance(context)
        // This must happen before uploadSavedToken, because uploadToken sends nothing while the
        // manager's user token is null or empty.
        mgr.token = event.accountId
        mgr.uploadSavedToken()
        HuaweiPushManager.uploadCachedToken()
        switchPush(false)
    }

    private object TurnOnCompleteListener : OnCompleteListener<Void?> {
        override fun onComplete(task: Task<Void?>) {
            if (task.isSuccessful) {
                QtLog.logWarn("turnOnPush Complete")
            } else {
                QtLog.logWarn("turnOnPush failed: cause=" + task.getException().message)
            }
        }
    }

    private object TurnOffCompleteListener : OnCompleteListener<Void?> {
        override fun onComplete(task: Task<Void?>) {
            if (task.isSuccessful) {
                QtLog.logWarn("turnOffPush Complete")
            } else {
                QtLog.logWarn("turnOffPush  failed: cause =" + task.getException().message)
            }
        }
    }
}
