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
 * Signing is deferred into loadSafeUrl, so the lander is looked up only when the signed URL is
 * requested. key keeps the unsigned url.
 */
fun AttachmentDTO.getSafeDownloadOssUrl(): OSSUrl {
    return OSSUrl(
        loadSafeUrl = {
            val url = landerService.getLander().resolve(FileDownloadService::class.java).fetchSignatureUrl(
                ossUrl = this.url,
                originalUrl = this.cardId
            )
            url
        },
        key = this.url
    )
}
