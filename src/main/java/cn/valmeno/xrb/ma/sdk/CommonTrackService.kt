package cn.valmeno.xrb.ma.sdk

import com.alibaba.android.arouter.facade.template.IQtProvider

/**
 * Each method reports one user action as a named analytics event. Callers obtain an implementation
 * from the service router by this interface type. Adding a method here forces every implementing
 * class to provide it. List positions and counts are passed as Int, and the implementation turns
 * them into text.
 */
interface CommonTrackService : IQtProvider {

    /**
     * 退出登录
     */
    fun trackSignOut()

    /**
     * 打开最佳看板入口
     */
    fun trackBestKanbanEntranceClick()

    /**
     * 设置头像
     */
    fun trackSetAvatar()

    /**
     * 出看板入口点击
     * @param entranceName 入口名称
     */
    fun trackEntranceOutKanban(entranceName: String)

    /**
     * 注册
     */
    fun trackRegisterKanban(firstUseTime: Long)

    /**
     * 点击最佳看板
     */
    fun trackBestKanbanClick(type: String)

    /**
     * 最近看板入口点击事件
     * @param type 看板类型
     * @param sequence 序号
     */
    fun trackRecentKanbanClick(type: String, sequence: Int)

    /**
     * 一键清除
     * @param noticeNum 清除的消息数
     */
    fun trackClearNotice(noticeNum: Int)

    /**
     * 消息列表看板点击事件
     * @param sequence 序号
     * @param type 看板类型
     */
    fun trackMessageClick(sequence: Int, type: String)

    /**
     * 注销成功
     * @param cancelReason 注销原因
     * @param userDuration 用户时长
     */
    fun trackCancelSuccess(cancelReason: String, userDuration: Long)

    /**
     * 确认注销
     * @param cancelReason 注销原因
     * @param isClear 是否已清空
     */
    fun trackConfirmCancel(cancelReason: String, isClear: Boolean)

    /**
     * 看板搜索后点击进入
     * @param type 看板类型
     * @param sequence 序号
     */
    fun trackKanbanSearch(type: String, sequence: Int)

    /**
     * 更新个人信息
     * @param type 更新属性
     * @param length 长度
     */
    fun trackUpdateProfile(type: String, length: String)

    /**
     * 管理分组
     */
    fun trackManageGroup()

    /**
     * 快捷菜单点击事件
     * @param shortcutName 快捷菜单名称
     */
    fun trackKanbanShortcutMenu(shortcutName: String)

    /**
     * 点击复制最佳看板
     */
    fun trackCopyBestKanbanClick()

}
