/*
 * Sets up Bugly crash reporting from the bugly_appid entry in tencent.properties, using the
 * Context that init stored. init must run before initAnalytics, because initBugly reads the
 * lateinit context. If init has not run, that read throws, and the catch in initAnalytics logs the
 * error instead of crashing.
 */
package cn.valmeno.xrb.ma.service

import android.content.Context
import android.content.pm.ApplicationInfo

import cn.valmeno.xrb.base.service.configs.AppConfig
import cn.valmeno.xrb.base.service.configs.ConfigPaths
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.ma.sdk.MobileAnalysisService

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.model.Token
import com.tencent.bugly.crashreport.CrashReport

import java.util.Properties

@Route(path = "/ma/service/analysis")
class MobileAnalysisServiceImpl : MobileAnalysisService {

    lateinit var context: Context

    override fun init(context: Context) {
        // Only the first Context is kept; later init calls leave it unchanged.
        if (!this::context.isInitialized) {
            this.context = context
        }
    }

    override fun trackEvent(event: String, prop: Properties) {
    }

    override fun reportException(throwable: Throwable) {
    }

    override fun reportErrorMessage(errorMsg: String) {
    }

    private fun isDebuggable(context: Context): Boolean {
        val debuggable: Boolean = try {
            // Checks the FLAG_DEBUGGABLE bit in the application flags; any exception counts as not
            // debuggable.
            val info = context.applicationInfo
            (info.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        } catch (e: Exception) {
            false
        }
        return debuggable
    }

    override fun initAnalytics() {
        QtLog.logDebug("初始化bugly")
        try {
            val properties = ConfigPaths.loadConfig("tencent.properties")
            initBugly(properties)
        } catch (e: Exception) {
            e.printStackTrace()
            QtLog.logDebug("初始化统计", e.localizedMessage)
        }
    }

    /**
     * 初始化 bugly.
     */
    private fun initBugly(properties: Properties): Properties {
        val id = properties.getProperty("bugly_appid")
        val strategy = CrashReport.UserStrategy(context)
        val appConfig = AppConfig.getInstance(context)
        strategy.appChannel = appConfig.channel
        // Debuggable builds report the plain version name. Other builds append B and the build
        // code, so version 2.1.0 with build 57 becomes 2.1.0B57.
        strategy.appVersion = if (isDebuggable(context)) appConfig.versionName else "${appConfig.versionName}B${appConfig.buildCode}"
        strategy.appReportDelay = 20000L
        // AppConfig.debug is Bugly's debug switch, and it is separate from the debuggable check
        // above.
        CrashReport.initCrashReport(context, id, AppConfig.debug, strategy)
        return properties
    }

    override fun setUserId(userId: String) {
    }

    override fun clearUserId(userId: String) {
    }

    override fun init(token: Token) {

    }

}
