/*
 * Copies a stored NoticeDO, field by field, into the NoticeDTO the notice service returns.
 */
package cn.valmeno.xrb.notice.service

import cn.valmeno.xrb.notification.sdk.NoticeDTO

object NoticeMapper {

    fun toNoticeDTO(noticeDO: NoticeDO): NoticeDTO =
        NoticeDTO(noticeDO.id, noticeDO.accountId, noticeDO.operationType, noticeDO.url, noticeDO.gmtCreate, noticeDO.param)
}
