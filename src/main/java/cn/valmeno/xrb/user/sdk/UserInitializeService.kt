/*
 * Provider contract for running user-module initialisation with a Context.
 */
package cn.valmeno.xrb.user.sdk

import android.content.Context

import com.alibaba.android.arouter.facade.template.IQtProvider

interface UserInitializeService : IQtProvider {
    fun excInitialize(context: Context)
}
