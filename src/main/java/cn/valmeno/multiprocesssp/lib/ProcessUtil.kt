/*
 * Resolves the name of the process this code runs in. From API 28 it asks Application directly.
 * Older releases try three sources in order and take the first non-empty result: ActivityThread's
 * currentProcessName through reflection, the /proc cmdline file, then ActivityManager's
 * running-process list. If every source fails, the result is an empty string. Each helper catches
 * its own exceptions and reports failure as null or an empty string, so the chain always reaches
 * its next step.
 */
package cn.valmeno.multiprocesssp.lib

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.util.Log
import java.io.BufferedReader
import java.io.File
import java.io.FileReader

/**
 * 进程名称工具类
 */
internal object ProcessUtil {

    /**
     * 获取当前进程名称
     */
    fun getCurrentProcessName(context: Context): String {
        // Application.getProcessName exists only from API 28, so the fallbacks run only on earlier
        // releases.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else {
            // Each later source is tried only when the one before it returned an empty string.
            var processName = getProcessNameViaReflection(context)
            if (processName.isNotEmpty()) return processName
            processName = readProcessNameFromCmdline()
            if (processName.isNotEmpty()) return processName
            processName = getProcessNameFromActivityManager(context)
            if (processName.isNotEmpty()) return processName
            ""
        }
    }

    /**
     * 通过反射获取 ActivityThread 实例
     */
    private fun getActivityThread(context: Context): Any? {
        // Elvis chain: a null from one lookup falls through to the next, and the result is null
        // only when all three fail.
        return getActivityThreadFromStaticField()
            ?: getActivityThreadFromStaticMethod()
            ?: getActivityThreadFromLoadedApk(context)
    }

    /**
     * 通过反射获取 ActivityThread 实例
     */
    private fun getActivityThreadFromLoadedApk(context: Context): Any? {
        return try {
            // The field belongs to Application, so get throws unless the context is an Application
            // instance, and the catch then returns null.
            val mLoadedApkField = Application::class.java.getDeclaredField("mLoadedApk")
            mLoadedApkField.isAccessible = true
            val mLoadedApk = mLoadedApkField.get(context)
            val mActivityThreadField = mLoadedApk.javaClass.getDeclaredField("mActivityThread")
            mActivityThreadField.isAccessible = true
            mActivityThreadField.get(mLoadedApk)
        } catch (e: Exception) {
            Log.e("QTProcessUtil", "getActivityThreadInLoadedApkField: ${e.message}")
            null
        }
    }

    /**
     * 通过反射获取 ActivityThread 实例
     */
    private fun getActivityThreadFromStaticMethod(): Any? {
        return try {
            val activityThreadClass = Class.forName("android.app.ActivityThread")
            val currentActivityThreadMethod =
                activityThreadClass.getMethod("currentActivityThread")
            // currentActivityThread is static, so it is invoked with a null receiver.
            currentActivityThreadMethod.invoke(null)
        } catch (e: Exception) {
            Log.e("QTProcessUtil", "getActivityThreadInActivityThreadStaticMethod: ${e.message}")
            null
        }
    }

    /**
     * 通过反射获取 ActivityThread 实例
     */
    private fun getActivityThreadFromStaticField(): Any? {
        return try {
            val activityThreadClass = Class.forName("android.app.ActivityThread")
            val sCurrentActivityThreadField =
                activityThreadClass.getDeclaredField("sCurrentActivityThread")
            sCurrentActivityThreadField.isAccessible = true
            // The static field is read with a null receiver.
            sCurrentActivityThreadField.get(null)
        } catch (e: Exception) {
            Log.e("QTProcessUtil", "getActivityThreadInActivityThreadStaticField: ${e.message}")
            null
        }
    }

    /**
     * 通过反射获取进程名称
     */
    private fun getProcessNameViaReflection(context: Context): String {
        getActivityThread(context)?.let { activityThread ->
            try {
                val method = activityThread.javaClass.getMethod("currentProcessName")
                method.isAccessible = true
                // The cast throws on a null or non-String result, and the catch turns that into
                // the empty-string fallback.
                return method.invoke(activityThread) as String
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ""
    }

    /**
     * 从 /proc/pid/cmdline 文件读取进程名称
     */
    private fun readProcessNameFromCmdline(): String {
        return try {
            // cmdline holds the process arguments separated by NUL bytes, and the first argument
            // is the process name.
            val file = File("/proc/${android.os.Process.myPid()}/cmdline")
            val reader = BufferedReader(FileReader(file))
            val name = reader.readLine().trim { it <= ' ' }
            reader.close()
            name
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * 通过 ActivityManager 获取进程名称
     */
    private fun getProcessNameFromActivityManager(context: Context): String {
        return try {
            val activityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            val applicationInfo: List<ActivityManager.RunningAppProcessInfo>? =
                activityManager?.runningAppProcesses
            // A missing service or an empty process list gives an empty name.
            if (applicationInfo.isNullOrEmpty()) {
                return ""
            }
            val pid = android.os.Process.myPid()
            applicationInfo.forEach {
                // Only the entry with this process's pid counts, and a null name on that entry is
                // skipped.
                if (it.pid == pid && it.processName != null) {
                    return it.processName
                }
            }
            ""
        } catch (e: Exception) {
            ""
        }
    }


}
