package cn.zenranix.socket.sdk

import com.alibaba.android.arouter.facade.template.IQtProvider

/**
 * 接收消息相关信息
 **/
interface NoticeSendMessageService : IQtProvider {
    /**
     * 全部通知消息已读
     */
    fun sendNoticeType(type: Int)
    /**
     * 通知消息已读
     */
    fun readNotice(noticeId: String)
    /**
     * 清空消息通知
     */
    fun clearNotices()
}
