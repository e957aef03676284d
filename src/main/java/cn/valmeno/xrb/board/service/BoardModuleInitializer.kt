/*
 * Runs board initialization through KanbanInitializeService when the application is created, but
 * only after RemoteSPUtils reports the privacy agreement as accepted. The flag is logged either
 * way. attachBaseContext and onTerminate do nothing.
 */
package cn.valmeno.xrb.board.service

import android.app.Application
import android.content.Context
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.module.Module
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.service.utils.RemoteSPUtils
import cn.valmeno.xrb.board.sdk.KanbanInitializeService

class BoardModuleInitializer : Module {

    override fun attachBaseContext(base: Context) {

    }

    override fun onCreate(application: Application) {
        // 未同意隐私协议不初始化
        val hasAgreementAgreed: Boolean = RemoteSPUtils.hasAgreementAgreed(application)
        QtLog.logWarn("Initialize,InitializeBoard,hasAgreementAgreed:$hasAgreementAgreed")
        if (!hasAgreementAgreed) return
        ServiceRouter.getService(KanbanInitializeService::class.java).excInitialize(application)
    }

    override fun onTerminate(application: Application) {

    }
}
