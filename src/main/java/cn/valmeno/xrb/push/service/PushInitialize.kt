/*
 * Sets up Umeng push across processes. Constructing an instance subscribes it to the event bus.
 * initializeProcess pre-initializes Umeng in each process that calls it and registers
 * PushEventHandler in the main process. Full push initialization waits for a PrivacyAgreedEvent.
 */
package cn.valmeno.xrb.push.service

import android.content.Context
import cn.valmeno.xrb.base.sdk.event.PrivacyAgreedEvent
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.utils.ProcessUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe

class PushInitialize(val context: Context) {
    init {
        // Because registration happens at construction, the instance must exist before the privacy
        // event is posted, or it will not receive that event.
        ServiceRouter.getService<EventBusService>(EventBusService::class.java).register(this)
    }

    @Subscribe
    fun onAgreementAgreedEvent(event: PrivacyAgreedEvent) {
        val cupProcessName = ProcessUtils.getCurProcessName(context)
        if (ProcessUtils.isMainProcess(context)) {
            // In the main process, initUmengPush runs on an IO coroutine. In a process whose name
            // contains ":channel", it runs synchronously on the thread that delivers the event.
            // All other processes skip it.
            GlobalScope.launch(Dispatchers.IO) {
                UmengManager.factory.getInstance(context).initUmengPush()
            }
        } else if (cupProcessName.contains(":channel")) {
            UmengManager.factory.getInstance(context).initUmengPush()
        }
    }

    fun initializeProcess(context: Context) {
        val tag = "Initialize"
        val finalProcessName = ProcessUtils.getCurProcessName(context)
        QtLog.logWarn("$tag,Push module excInitialize,CurProcessName:$finalProcessName")
        val application = context.applicationContext

        // preInit runs without any check for privacy consent, before the full init that waits for
        // the agreement event.
        UmengManager.factory.getInstance(application).preInit()

        if (ProcessUtils.isMainProcess(application)) {
            ServiceRouter.getService<EventBusService>(EventBusService::class.java).register(PushEventHandler(application))
        }
    }


}
