/*
 * Declares a provider whose implementers run their initialization with a given Context.
 */
package cn.valmeno.xrb.base.sdk

import android.content.Context
import com.alibaba.android.arouter.facade.template.IQtProvider

interface UpdateInitializeService : IQtProvider {
    fun excInitialize(context: Context)

}
