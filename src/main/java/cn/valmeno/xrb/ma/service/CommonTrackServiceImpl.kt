/*
 * Turns each call of CommonTrackService into one named analytics event with a java.util.Properties
 * payload, and passes both to MobileAnalysisService.trackEvent. Every method builds a new
 * Properties object, so calls share no state other than the lazily resolved analysis service.
 * Properties.setProperty accepts only strings, so numbers and booleans are converted with
 * toString, and timestamps are formatted as date strings before they are sent.
 */
package cn.valmeno.xrb.ma.service

import android.content.Context

import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.utils.DateUtils
import cn.valmeno.xrb.ma.sdk.CommonTrackService
import cn.valmeno.xrb.ma.sdk.MobileAnalysisService

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.model.Token

import java.util.Properties

@Route(path = "/ma/service/common/track")
class CommonTrackServiceImpl : CommonTrackService {

    /**
     * Resolved through ServiceRouter on first use rather than at construction, so the tracker can
     * exist before the analysis service is looked up; after that, every event method reuses this
     * one instance.
     */
    private val analysisService: MobileAnalysisService by lazy {
        ServiceRouter.getService(MobileAnalysisService::class.java)
    }

    /**
     * 退出登录
     */
    override fun trackSignOut() {
        // This event has no attributes, so an empty Properties is sent and the event name alone
        // identifies it.
        analysisService.trackEvent("signOut", Properties())
    }

    /**
     * 打开最佳看板入口
     */
    override fun trackBestKanbanEntranceClick() {
        analysisService.trackEvent("clickBestKanbanEntrance", Properties())
    }

    /**
     * 设置头像
     */
    override fun trackSetAvatar() {
        analysisService.trackEvent("setavatar", Properties())
    }

    /**
     * 出看板入口点击
     * @param entranceName 入口名称
     */
    override fun trackEntranceOutKanban(entranceName: String) {
        val properties = Properties().apply {
            setProperty("entranceName", entranceName)
        }
        analysisService.trackEvent("clickEntranceOutKanban", properties)
    }

    /**
     * 注册
     */
    override fun trackRegisterKanban(firstUseTime: Long) {
        val properties = Properties().apply {
            // The epoch-millisecond argument is sent as text in the yyyy/MM/dd HH:mm:ss pattern
            // produced by DateUtils.formatDate, not as the raw number.
            setProperty("firstUseTime", DateUtils.formatDate(firstUseTime, "yyyy/MM/dd HH:mm:ss"))
        }
        analysisService.trackEvent("registerKanban", properties)
    }

    /**
     * 点击最佳看板
     */
    override fun trackBestKanbanClick(type: String) {
        val properties = Properties().apply {
            setProperty("type", type)
        }
        analysisService.trackEvent("clickBestKanban", properties)
    }

    /**
     * 消息列表看板点击事件
     * @param sequence 序号
     * @param type 看板类型
     */
    override fun trackMessageClick(sequence: Int, type: String) {
        val properties = Properties().apply {
            setProperty("type", type)
            // The position is converted to text, so sequence 3 is sent as "3".
            setProperty("sequence", sequence.toString())
        }
        analysisService.trackEvent("clickMessage", properties)
    }

    /**
     * 注销成功
     * @param cancelReason
     * @param userDuration
     */
    override fun trackCancelSuccess(
        cancelReason: String,
        userDuration: Long
    ) {
        val properties = Properties().apply {
            // Keys here are written in lowercase ("cancelreason", "userduration"), unlike
            // camelCase keys such as "entranceName" elsewhere, and they are sent exactly as
            // written.
            setProperty("cancelreason", cancelReason)
            setProperty("userduration", userDuration.toString())
        }
        analysisService.trackEvent("cancelsuccess", properties)
    }

    /**
     * 确认注销
     * @param cancelReason
     * @param isClear
     */
    override fun trackConfirmCancel(
        cancelReason: String,
        isClear: Boolean
    ) {
        val properties = Properties().apply {
            setProperty("cancelreason", cancelReason)
            // The flag becomes the string "true" or "false".
            setProperty("isclear", isClear.toString())
        }
        analysisService.trackEvent("confirmcancel", properties)
    }

    /**
     * 看板搜索后点击进入
     * @param type
     * @param sequence
     */
    override fun trackKanbanSearch(type: String, sequence: Int) {
        val properties = Properties().apply {
            setProperty("type", type)
            setProperty("sequence", sequence.toString())
        }
        analysisService.trackEvent("serchKanban", properties)
    }

    /**
     * 更新个人信息
     * @param type
     * @param length
     */
    override fun trackUpdateProfile(type: String, length: String) {
        val properties = Properties().apply {
            setProperty("type", type)
            // length is already a String and is passed through unchanged, with no numeric
            // conversion.
            setProperty("length", length)
        }
        analysisService.trackEvent("updateProfile", properties)
    }

    /**
     * 管理分组
     */
    override fun trackManageGroup() {
        // apply with an empty block yields an empty Properties, the same payload trackSignOut
        // sends.
        val properties = Properties().apply {
        }
        analysisService.trackEvent("managegroup", properties)
    }

    /**
     * 快捷菜单点击事件
     * @param shortcutName
     */
    override fun trackKanbanShortcutMenu(shortcutName: String) {
        val properties = Properties().apply {
            setProperty("shortcutname", shortcutName)
        }
        analysisService.trackEvent("kanbanshortcutmenu", properties)
    }

    /**
     * 点击复制最佳看板
     */
    override fun trackCopyBestKanbanClick() {
        val properties = Properties().apply {
        }
        analysisService.trackEvent("clickCopyBestKanban", properties)
    }

    /**
     * 最近看板入口点击事件
     * @param type 看板类型
     * @param sequence 序号
     */
    override fun trackRecentKanbanClick(type: String, sequence: Int) {
        val properties = Properties().apply {
            setProperty("type", type)
            setProperty("sequence", sequence.toString())
        }
        analysisService.trackEvent("clickRecentKanban", properties)
    }

    /**
     * 一键清除
     * @param noticeNum 清除的消息数
     */
    override fun trackClearNotice(noticeNum: Int) {
        val properties = Properties().apply {
            // A count of 0 is still sent, as "0"; negative counts are not filtered.
            setProperty("noticeNum", noticeNum.toString())
        }
        analysisService.trackEvent("clearnotice", properties)
    }

    /**
     * Neither ARouter init callback needs setup, because the analysis service is resolved lazily
     * on first use.
     */
    override fun init(context: Context) {

    }

    override fun init(token: Token) {

    }
}
