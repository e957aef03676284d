package cn.valmeno.xrb.notice.service

import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.StringList
import cn.valmeno.xrb.base.service.service.DBService
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.thread.ThreadHelper
import cn.valmeno.xrb.base.service.utils.JsonUtils
import cn.valmeno.xrb.notification.sdk.NoticeDTO
import cn.valmeno.xrb.notification.sdk.NoticeDtoHolder
import cn.valmeno.xrb.notification.sdk.NoticeDtoWrapper
import cn.valmeno.xrb.notification.sdk.NoticeHelper
import cn.valmeno.xrb.notification.sdk.NoticeService
import cn.valmeno.xrb.notification.sdk.OperationPopupHolder
import cn.valmeno.xrb.user.sdk.UserService
import im.valmeno.xrb.msg.mo.user.NoticeMO
import im.valmeno.xrb.msg.mo.user.NoticeReadAllMO
import im.valmeno.xrb.msg.mo.user.NoticeReadMO

/**
 * Every service is resolved by tag on first use, so each converter works against the scope that
 * tag names.
 */
class NoticeConverter(val tag: String) {
    private val noticeDao:NoticeDao by lazy {
        val dbService = ServiceRouter.getService(tag,DBService::class.java)
        val dbManager = dbService.dbManager
        NoticeDao(dbManager)
    }
    private val eventBusService:EventBusService by lazy {
        ServiceRouter.getService(tag,EventBusService::class.java)
    }
    private val userService: UserService by lazy {
        ServiceRouter.getService(tag,UserService::class.java)
    }
    private val noticeService: NoticeService by lazy {
        ServiceRouter.getService(tag,NoticeService::class.java)
    }

    /**
     * 追加通知
     *
     * @param topic 消息主题
     * @param mo 消息实体
     * @return ture 消费成功
     */
    fun addNotice(topic: String?, mo: NoticeMO): Boolean {
        // An id already in the database returns false, so a redelivered notice is neither stored
        // nor announced twice.
        val dbNotice = noticeDao.queryNoticeById(mo.id)
        if(dbNotice != null){
            return false
        }
        val noticeDO = NoticeDO()
        noticeDO.id = mo.id
        noticeDO.accountId = mo.accountId
        noticeDO.operationType = mo.operation
        noticeDO.url = mo.url
        noticeDO.gmtCreate = mo.gmtCreate
        noticeDO.param = StringList()
        noticeDO.param.addAll(mo.param)

        val myAccountDTO = userService.obtainMyAccountInfo()
        if (myAccountDTO != null) {
            // The id is added to the unread list only once, and the account is saved only when it
            // changes.
            val index = myAccountDTO.unreadNoticeIds.indexOf(mo.id)
            if (index == -1){
                myAccountDTO.unreadNoticeIds.add(mo.id)
                userService.saveMyAccountInfo(myAccountDTO)
            }
        }

        // The unread list is saved before the insert, so the unread mark exists even if the insert
        // fails.
        noticeDao.insertNotice(noticeDO)
        val nodiceDTO = NoticeMapper.toNoticeDTO(noticeDO)
        //发送消息提醒
        eventBusService.post(NoticeDtoHolder(nodiceDTO))
        // 运营活动通知：异步拉取活动并发送弹窗事件
        if(mo.operation == 301){
            ThreadHelper.execute(object :Runnable{
                override fun run() {
                    // This needs param to hold at least three entries, because the third is passed
                    // as the lookup key. It returns silently if the activity, its mobile part or
                    // its popup is missing.
                    val operationActivity = noticeService.getOperationActivity(mo.param[2]) ?: return
                    operationActivity.mobile ?: return
                    val pageUrl = operationActivity.mobile!!.pageUrl
                    operationActivity.mobile!!.popup ?: return
                    eventBusService.post(OperationPopupHolder(operationActivity.mobile!!.popup!!,pageUrl))
                }
            })
        }
        return true
    }

    /**
     * 标记消息已读
     *
     * @param topic 消息主题
     * @param mo 已读消息实体
     * @return ture 完成成功
     */
    fun markNoticeRead(topic: String?,mo: NoticeReadMO): Boolean {
        // The result is always true, even for ids that are unknown or already read.
        val id: String = mo.id
        val myAccountDTO = userService.obtainMyAccountInfo()
        if (myAccountDTO != null) {
            val index = myAccountDTO.unreadNoticeIds.indexOf(id)
            // Nothing is posted unless the id was still unread. The event also needs the notice to
            // exist locally.
            if (index != -1){
                myAccountDTO.unreadNoticeIds.remove(id)
                userService.saveMyAccountInfo(myAccountDTO)
                val noticeDO = noticeDao.queryNoticeById(id)
                if (noticeDO != null) {
                    val noticeDTO = JsonUtils.convert(noticeDO, NoticeDTO::class.java)
                    eventBusService.post(NoticeDtoWrapper(noticeDTO))
                }
            }
        }
        return true
    }

    /**
     * 全部标记消息已读
     *
     * @return ture 完成成功
     */
    fun markAllNoticesRead(topic: String?,mo: NoticeReadAllMO): Boolean {
        // The event is posted only when there was something to clear.
        val myAccountDTO = userService.obtainMyAccountInfo()
        if (myAccountDTO != null) {
            if (myAccountDTO.unreadNoticeIds.isNotEmpty()){
                myAccountDTO.unreadNoticeIds.clear()
                userService.saveMyAccountInfo(myAccountDTO)
                eventBusService.post(NoticeHelper())
            }
        }
        return true
    }

}
