package cn.valmeno.xrb.notice.service

import android.app.Application
import android.content.Context
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.module.Module
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.service.utils.RemoteSPUtils
import cn.valmeno.xrb.notification.sdk.NoticeInitializeService

/**
 * The notice module's part of the app start, added by NoticeConfiguration: once the agreement is
 * accepted it runs the module's NoticeInitializeService.
 */
class NoticeInitializer : Module {

    override fun attachBaseContext(baseContext: Context) {
    }

    override fun onCreate(application: Application) {
        val hasAgreementAgreed = RemoteSPUtils.hasAgreementAgreed(application)
        QtLog.logWarn("Initialize,InitializeNotice,hasAgreementAgreed:$hasAgreementAgreed")
        if (!hasAgreementAgreed) {
            return
        }
        ServiceRouter.getService(NoticeInitializeService::class.java).excInitialize(application)
    }

    override fun onTerminate(application: Application) {
    }
}
