/*
 * Runs the login module's setup and is registered under an ARouter path so it can be looked up as
 * a service. excInitialize works only in the main process. There it reads the MOB_APPKEY and
 * MOB_SECURITY manifest entries, initializes MobSDK when both are non-empty, runs
 * PreLoginHelper.preVerify whatever the keys were, and reports a granted policy only once the
 * agreement is accepted. Both init overloads are empty.
 */
package cn.valmeno.xrb.login

import android.content.Context
import android.content.pm.PackageManager
import cn.valmeno.xrb.base.service.utils.ManifestMetaUtils
import cn.valmeno.xrb.base.service.utils.ProcessUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.service.utils.RemoteSPUtils
import cn.valmeno.xrb.login.helper.PreLoginHelper
import cn.valmeno.xrb.login.sdk.LoginInitializeService
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.model.Token
import com.mob.MobSDK

@Route(path = "/login_module/initialize/index")
class LoginInitializeServiceImpl : LoginInitializeService {
    override fun excInitialize(context: Context) {
        QtLog.logWarn("Initialize,Login module excInitialize,CurProcessName:${ProcessUtils.getCurProcessName(context)}")
        // Every call after the log line gets the application context rather than the context
        // passed in.
        var context = context.applicationContext
        if (ProcessUtils.isMainProcess(context)) {
            var mobAppKey: String? = null
            var mobSecrect: String? = null
            try {
                mobAppKey = ManifestMetaUtils.getMetaData(context, "MOB_APPKEY")
                mobSecrect = ManifestMetaUtils.getMetaData(context, "MOB_SECURITY")
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            if (!mobAppKey.isNullOrEmpty() && !mobSecrect.isNullOrEmpty()) {
                MobSDK.init(context, mobAppKey, mobSecrect)
            }
            PreLoginHelper.preVerify()

            if (!RemoteSPUtils.hasAgreementAgreed(context)) {
                return
            }
            PreLoginHelper.submitPolicyGrantResult(true)
        }
    }

    override fun init(token: Token?) {

    }

    override fun init(context: Context?) {

    }
}
