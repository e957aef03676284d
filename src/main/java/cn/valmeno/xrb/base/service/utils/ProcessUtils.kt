package cn.valmeno.xrb.base.service.utils

import android.content.Context
import cn.valmeno.multiprocesssp.lib.ProcessUtil

/**
 * Which process the code runs in; modules start their work only in the main process.
 */
object ProcessUtils {

    @JvmStatic
    fun getCurProcessName(context: Context): String = ProcessUtil.getCurrentProcessName(context)

    /**
     * The main process carries the package name; an unknown name counts as main.
     */
    @JvmStatic
    fun isMainProcess(context: Context): Boolean {
        val name = getCurProcessName(context)
        return name.isEmpty() || name == context.packageName
    }
}
