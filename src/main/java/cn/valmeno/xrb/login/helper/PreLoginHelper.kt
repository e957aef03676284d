package cn.valmeno.xrb.login.helper

import cn.valmeno.xrb.base.service.utils.QtLog

import com.mob.MobSDK
import com.mob.secverify.SecVerify

/**
 * Prepares carrier one-click login at start: checks that the SIM can be verified and tells the
 * Mob SDK whether the user granted the privacy policy.
 */
object PreLoginHelper {

    @JvmStatic
    fun preVerify() {
        QtLog.logInfo("one-key login pre-check, supported:${SecVerify.isVerifySupport()}")
    }

    @JvmStatic
    fun submitPolicyGrantResult(granted: Boolean) {
        MobSDK.submitPolicyGrantResult(granted)
    }
}
