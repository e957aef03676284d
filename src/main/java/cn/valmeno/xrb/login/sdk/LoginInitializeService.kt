package cn.valmeno.xrb.login.sdk

import android.content.Context

import com.alibaba.android.arouter.facade.template.IQtProvider

/**
 * Starts the login module's SDKs (carrier one-click login) once the user has agreed to the privacy
 * policy.
 */
interface LoginInitializeService : IQtProvider {
    fun excInitialize(context: Context)
}
