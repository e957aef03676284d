/*
 * Provider contract for notice data: converter registration, queries by type, activity lookup,
 * full listing and the unread count.
 */
package cn.valmeno.xrb.notification.sdk

import com.alibaba.android.arouter.facade.template.IQtProvider
import im.valmeno.xrb.http.operation.model.OperationActivity
import im.valmeno.xrb.msg.mo.AbstractBody

interface NoticeService : IQtProvider {
    /**
     * 消息通知_注册消息转换器
     */
    fun registerConverter(): Map<Int, ((accountId: String, abstractBody: AbstractBody) -> Boolean)?>

    /**
     * 查询type下的消息
     */
    fun queryNotices(type: Int, lastId: String): List<NoticeDTO>

    /**
     * 根据活动Id获取活动详情
     */
    fun getOperationActivity(activityId: String): OperationActivity?

    /**
     * 获取所有消息
     */
    fun getAllNotices(): List<NoticeDTO>

    /**
     * 获取未读消息数
     */
    fun getUnreadCount(): Int
}
