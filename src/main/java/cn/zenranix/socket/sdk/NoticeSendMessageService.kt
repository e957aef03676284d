package cn.zenranix.socket.sdk

import com.alibaba.android.arouter.facade.template.IQtProvider

/**
 * 接收消息相关信息
 **/
interface NoticeSendMessageService : IQtProvider {
    /**
     * 通知消息已读
     */
    fun sendNoticeType(mId: Int)
    /**
     * 删除通知消息
     */
    fun deleteNotice(localId: String)
    /**
     * 清空消息通知
     */
    fun clearNotices()
}
