/*
 * An Application that forwards attachBaseContext and onCreate to a lazily built ModuleManager, so
 * the manager is first created during attachBaseContext. It reports the app as in the background
 * while the manager's started-activity count is zero or unavailable.
 */
package cn.valmeno.xrb.base.service

import android.app.Application
import android.content.Context
import cn.valmeno.xrb.base.service.module.ModuleManager

class BaseApplicationK : Application() {

    private val appDelegate: ModuleManager by lazy { ModuleManager(this) }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        appDelegate.attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        appDelegate.onCreate(this)
    }

    /**
     * True while no activity of the app is started.
     */
    fun isBackground(): Boolean = (appDelegate.activityLifecycle?.startedCount?.get() ?: 0) == 0
}
