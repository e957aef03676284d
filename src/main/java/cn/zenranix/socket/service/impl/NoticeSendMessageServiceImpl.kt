/*
 * Turns notice actions into message bodies and passes each one to
 * MessageConverterService.convertBody with the id from userService(serviceToken). That call
 * applies the action locally and queues it for upload. init(Token) must run first, because the
 * lazy lookups read serviceToken.
 */
package cn.zenranix.socket.service.impl

import android.content.Context

import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.board.sdk.BoardStatisticsService
import cn.valmeno.xrb.ma.sdk.CommonTrackService
import cn.zenranix.socket.sdk.MessageConverterService
import cn.zenranix.socket.sdk.NoticeSendMessageService

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.model.Token

import im.valmeno.xrb.msg.mo.user.CMD_NOTICE_COUNT
import im.valmeno.xrb.msg.mo.user.CMD_NOTICE_READ
import im.valmeno.xrb.msg.mo.user.CMD_NOTICE_READ_ALL
import im.valmeno.xrb.msg.mo.user.NoticeCountMO
import im.valmeno.xrb.msg.mo.user.NoticeReadAllMO
import im.valmeno.xrb.msg.mo.user.NoticeReadMO
import im.valmeno.xrb.msg.userService

@Route(path = "/msg_service/send/notice/index")
class NoticeSendMessageServiceImpl: NoticeSendMessageService {
    
    /**
     * Set by init(Token). Using any method before init throws UninitializedPropertyAccessException
     * on the lazy lookups.
     */
    private lateinit var serviceToken: String

    private val mConverterService : MessageConverterService by lazy {
        ServiceRouter.getService(serviceToken, MessageConverterService::class.java)
    }
    private val commonTrackService : CommonTrackService by lazy {
        // This lookup is resolved without the token, unlike the other two.
        ServiceRouter.getService(CommonTrackService::class.java)
    }

    /**
     * Declared but never referenced in this class.
     */
    private val boardStatisticsService : BoardStatisticsService by lazy {
        ServiceRouter.getService(serviceToken , BoardStatisticsService::class.java)
    }

    override fun readNotice(noticeId: String) {
        val noticeReadMO = NoticeReadMO(noticeId)
        mConverterService.convertBody(CMD_NOTICE_READ, userService(serviceToken) ,noticeReadMO)
    }

    override fun clearNotices() {
        // The count message carries the current time from AppContext.
        val noticeCountMO = NoticeCountMO(AppContext.getCurrentTime())
        mConverterService.convertBody(CMD_NOTICE_COUNT, userService(serviceToken) ,noticeCountMO)
    }

    override fun init(token: Token) {
        this.serviceToken = token.toStringToken()
    }

    override fun sendNoticeType(type: Int) {
        val readReadAllMO = NoticeReadAllMO()
        // Sends a read-all message, and the type is not part of it.
        mConverterService.convertBody(CMD_NOTICE_READ_ALL, userService(serviceToken) ,readReadAllMO)
        // The type goes only to tracking, after convertBody returns.
        commonTrackService.trackClearNotice(type)
    }

    override fun init(context: Context) {
    }

}
