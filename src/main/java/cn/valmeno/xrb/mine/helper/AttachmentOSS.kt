package cn.valmeno.xrb.mine.helper

import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.LanderService
import cn.valmeno.xrb.base.ui.glide.OSSUrl
import cn.valmeno.xrb.board.sdk.model.AttachmentDTO
import cn.valmeno.xrb.file.service.FileDownloadService

/**
 * Resolved once on first use and shared by every call below.
 */
private val landerService: LanderService by lazy {
    ServiceRouter.getService(LanderService::class.java)
}

/**
 * Signing is deferred into suspendGetValue, so the lander is looked up only when the signed URL is
 * requested. originUrl keeps the unsigned url.
 */
fun AttachmentDTO.getSafeDownloadOSSUrl(): OSSUrl {
    return OSSUrl(
        suspendGetValue = {
            val url = landerService.getLander().resolve(FileDownloadService::class.java).fetchSignatureUrl(
                path = this.url,
                cardId = this.cardId
            )
            url
        },
        originUrl = this.url
    )
}
