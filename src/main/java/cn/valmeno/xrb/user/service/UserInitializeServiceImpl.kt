/*
 * Registers a UserSyncManager with the event bus when the user module initializes, but only in the
 * main process; other processes only log their process name.
 */
package cn.valmeno.xrb.user.service

import android.content.Context
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.utils.ProcessUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.user.sdk.UserInitializeService
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.model.Token

@Route(path = "/user_module/initialize/index")
class UserInitializeServiceImpl : UserInitializeService {

    /**
     * Both init overloads do nothing, so this service keeps no token or context state.
     */
    override fun init(token: Token) {
    }

    override fun init(context: Context) {

    }

    override fun excInitialize(context: Context) {
        QtLog.logWarn("Initialize,User module excInitialize,CurProcessName:${ProcessUtils.getCurProcessName(context)}")
        context.applicationContext.run {
            if (ProcessUtils.isMainProcess(this)) {
                // Each call creates a fresh UserSyncManager and registers it.
                ServiceRouter.getService(EventBusService::class.java).register(UserSyncManager())
            }
        }
    }

}
