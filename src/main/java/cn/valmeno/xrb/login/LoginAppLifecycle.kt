/*
 * Hooks the login module into application startup: when the app's onCreate runs, login
 * initialization starts only if the user has already agreed to the agreement. The real work goes
 * to whatever LoginInitializeService the ServiceRouter returns, and the other lifecycle hooks do
 * nothing.
 */
package cn.valmeno.xrb.login

import android.app.Application
import android.content.Context
import cn.valmeno.xrb.base.service.module.Module
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.service.utils.RemoteSPUtils
import cn.valmeno.xrb.login.sdk.LoginInitializeService

class LoginAppLifecycle: Module {
    override fun attachBaseContext(base: Context) {
    }

    override fun onCreate(application: Application) {
        val hasAgreementAgreed = RemoteSPUtils.hasAgreementAgreed(application)
        QtLog.logWarn("Initialize,InitializeLogin,hasAgreementAgreed:$hasAgreementAgreed")
        if (!hasAgreementAgreed) {
            return
        }
        ServiceRouter.getService(LoginInitializeService::class.java).excInitialize(application)
    }


    override fun onTerminate(application: Application) {
    }
}
