/*
 * Declares a marker provider interface that adds nothing to IQtProvider.
 */
package cn.valmeno.xrb.base.sdk

import com.alibaba.android.arouter.facade.template.IQtProvider

interface PushInitializeService : IQtProvider
