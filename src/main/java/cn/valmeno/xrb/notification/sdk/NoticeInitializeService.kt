/*
 * Provider contract whose only method runs initialization work against a given Context.
 */
package cn.valmeno.xrb.notification.sdk

import android.content.Context
import com.alibaba.android.arouter.facade.template.IQtProvider

interface NoticeInitializeService : IQtProvider {
    fun excInitialize(context: Context)
}
