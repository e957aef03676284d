package cn.valmeno.xrb.notice.service

import android.content.Context
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.utils.ProcessUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.notification.sdk.NoticeInitializeService
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.model.Token

/**
 * ARouter looks this provider up by this path.
 */
@Route(path = "/notice_module/initialize/index")
class NoticeInitializeServiceImpl : NoticeInitializeService {

    override fun excInitialize(context: Context) {
        QtLog.logWarn("Initialize,Notice module excInitialize,CurProcessName:${ProcessUtils.getCurProcessName(context)}")
        val applicationContext = context.applicationContext
        // Only the main process registers the handler, so a database update is not handled once
        // per process.
        if (ProcessUtils.isMainProcess(applicationContext)) {
            // 订阅事件
            val eventBusService = ServiceRouter.getService(EventBusService::class.java)
            eventBusService.register(DbUpdateHandler())
        }
    }

    override fun init(context: Context?) {

    }

    override fun init(token: Token?) {

    }
}
