/*
 * Provider that runs excInitialize with the Context passed by callers.
 */
package cn.valmeno.xrb.board.sdk

import android.content.Context

import com.alibaba.android.arouter.facade.template.IQtProvider

interface KanbanInitializeService : IQtProvider {

    fun excInitialize(application: Context)
}
