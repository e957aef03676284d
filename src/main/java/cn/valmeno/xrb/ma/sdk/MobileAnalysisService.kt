package cn.valmeno.xrb.ma.sdk

import com.alibaba.android.arouter.facade.template.IQtProvider

import java.util.Properties

/**
 * Analytics and crash reporting behind the track service. Event attributes travel as
 * java.util.Properties, so every key and value is a string.
 */
interface MobileAnalysisService : IQtProvider {

    /**
     * 统计事件
     * @param event
     * @param prop
     */
    fun trackEvent(event: String, prop: Properties)

    /**
     * 发送异常
     * @param throwable
     */
    fun reportException(throwable: Throwable)

    /**
     * 异常信息上报
     * @param errorMsg
     */
    fun reportErrorMessage(errorMsg: String)

    /**
     * 设置用户Id
     * @param userId 用户id
     */
    fun setUserId(userId: String)

    /**
     * 初始化监测
     */
    fun initAnalytics()

    /**
     * 清空用户id
     */
    fun clearUserId(userId: String)

}
