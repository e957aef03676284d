package cn.valmeno.xrb.mine.update

import android.content.Context
import cn.valmeno.xrb.base.sdk.UpdateInitializeService
import cn.valmeno.xrb.base.sdk.exception.DataException
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.service.LanderService
import cn.valmeno.xrb.base.service.thread.ThreadHelper
import cn.valmeno.xrb.base.service.utils.ProcessUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.model.Token

/**
 * ARouter looks this provider up by this path.
 */
@Route(path = "/mine_module/initialize/index")
class UpdateInitializeServiceImpl : UpdateInitializeService {



    override fun excInitialize(context: Context) {
        QtLog.logWarn("Initialize,Update module excInitialize,CurProcessName:${ProcessUtils.getCurProcessName(context)}")
        val applicationContext = context.applicationContext
        // Only the main process refreshes and subscribes, so other processes register nothing.
        if (ProcessUtils.isMainProcess(applicationContext)) {
            // The refresh runs off the calling thread, so onCreate does not wait for it.
            ThreadHelper.execute(LanderStarter)
            val eventBusService = ServiceRouter.getService(EventBusService::class.java)
            eventBusService.register(AppEventSubscriber())
        }
    }

    override fun init(context: Context?) {

    }
    private object LanderStarter : Runnable {
        override fun run() {
            // Only DataException is caught; any other exception escapes on the worker thread.
            try {
                val landerService = ServiceRouter.getService(LanderService::class.java)
                landerService.getLander()
            } catch (exception: DataException) {
                exception.printStackTrace()
            }
        }
    }

    override fun init(token: Token?) {
    }
}
