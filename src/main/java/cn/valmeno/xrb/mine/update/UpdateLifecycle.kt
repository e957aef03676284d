package cn.valmeno.xrb.mine.update

import android.app.Application
import android.content.Context
import cn.valmeno.xrb.base.sdk.UpdateInitializeService
import cn.valmeno.xrb.base.service.module.Module
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.service.utils.RemoteSPUtils

class UpdateLifecycle : Module {


    override fun onCreate(application: Application) {
        // Until the agreement is accepted, this onCreate initializes nothing in the update module.
        val hasAgreementAgreed = RemoteSPUtils.hasAgreementAgreed(application)
        QtLog.logWarn("Initialize,InitializeUpdate,hasAgreementAgreed:${hasAgreementAgreed}")
        if(!hasAgreementAgreed){
            return
        }
        // Despite its name, this holds the UpdateInitializeService routed above.
        val landerService = ServiceRouter.getService(UpdateInitializeService::class.java)
        landerService.excInitialize(application)
    }

    override fun attachBaseContext(base: Context) {

    }

    override fun onTerminate(application: Application) {

    }


}
