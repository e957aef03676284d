package cn.valmeno.xrb.notification.sdk

import android.content.Context
import com.alibaba.android.arouter.facade.template.IQtProvider

interface NoticeInitializeService : IQtProvider {
    /**
     * The context is nullable, so implementations must cope with null.
     */
    fun excInitialize(context: Context?)
}
