package cn.valmeno.xrb.login.sdk

import com.alibaba.android.arouter.facade.template.IQtProvider

/**
 * The sign-in module's service.
 */
interface LoginService : IQtProvider {

    /**
     * The account of the latest sign-in on this device, or null when none is recorded.
     */
    fun getLastLoginAccountId(): String?
}
