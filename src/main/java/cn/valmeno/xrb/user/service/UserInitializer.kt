/*
 * Runs the user module's startup work when the application is created. It reads whether the
 * agreement has been accepted and logs that flag. Only when it is true does it fetch
 * UserInitializeService from the service router and run its initialization; the other two
 * lifecycle hooks are empty.
 */
package cn.valmeno.xrb.user.service

import android.app.Application
import android.content.Context
import cn.valmeno.xrb.base.service.module.Module
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.service.utils.RemoteSPUtils
import cn.valmeno.xrb.user.sdk.UserInitializeService

class UserInitializer : Module {

    override fun attachBaseContext(baseContext: Context) {

    }

    override fun onCreate(application: Application) {
        val hasAgreementAgreed = RemoteSPUtils.hasAgreementAgreed(application)
        QtLog.logWarn("Initialize,InitializeUser,hasAgreementAgreed:$hasAgreementAgreed")
       // Without agreement, no user setup happens on this launch.
       if (!hasAgreementAgreed){
           return
       }
        ServiceRouter.getService(UserInitializeService::class.java).excInitialize(application)
    }
    override fun onTerminate(application: Application) {

    }
}
