package cn.valmeno.xrb.base.service

import android.app.Application
import android.content.Context
import cn.valmeno.xrb.base.service.configs.AppConfig
import cn.valmeno.xrb.base.service.configs.DeviceIdentity
import cn.valmeno.xrb.base.service.configs.LeadTimeClock

/**
 * Process-wide holders: the Application (set first thing at start by FirstInitialize), the app's
 * configuration and device identity, and the current time corrected by the server's clock.
 */
object AppContext {

    lateinit var app: Application

    @JvmStatic
    val context: Context
        get() = app

    /**
     * Milliseconds, on the server's clock once a lead time is known (see LeadTimeClock).
     */
    @JvmStatic
    fun getCurrentTime(): Long = if (::app.isInitialized) LeadTimeClock.getInstance(app).correctedTime else System.currentTimeMillis()

    @JvmStatic
    fun currentTime(): Long = getCurrentTime()

    val currentTime: Long
        @JvmName("currentTimeMillis") get() = getCurrentTime()

    @JvmStatic
    fun getApplication(context: Context): BaseApplicationK = context.applicationContext as BaseApplicationK

    @JvmStatic
    fun getAppConfig(context: Context): AppConfig = AppConfig.getInstance(context)

    @JvmStatic
    fun getDeviceIdentity(context: Context?): DeviceIdentity = DeviceIdentity.getInstance(context ?: app)
}
