/*
 * Converts attachments between album picks, network Attachment, AttachmentDTO and AttachmentVO
 * forms, and builds OSSUrl objects whose loader asks FileDownloadService for a signed URL from the
 * attachment url and card id. The service is reached through one lazily created LanderService
 * shared by every signing helper. Album conversions take the file name from the last path segment
 * and measure the image on disk when the album lacks usable dimensions. New local attachments get
 * an empty url and the current app time as upload time.
 */
package cn.valmeno.xrb.board.ui.domain.ext

import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.LanderService
import cn.valmeno.xrb.base.service.utils.FileTypeUtils
import cn.valmeno.xrb.base.ui.glide.OSSUrl
import cn.valmeno.xrb.board.sdk.model.AttachmentDTO
import cn.valmeno.xrb.board.ui.domain.AttachmentVO
import cn.valmeno.xrb.file.service.FileDownloadService

import im.valmeno.album.bean.AlbumFile
import im.valmeno.xrb.http.kanban.model.Attachment

/**
 * Resolved on first access and then reused by every signed-URL helper below.
 */
val landerService: LanderService by lazy {
    ServiceRouter.getService(LanderService::class.java)
}

/**
 * Gets safe download uRL.
 *
 * @return the safe download uRL
 */
suspend fun AttachmentVO.getSafeDownloadUrl(): String {
    // Suspends while the download service fetches a signature URL for this url, scoped to this
    // attachment's cardId.
    return landerService.lander.resolve(FileDownloadService::class.java)
        .fetchSignatureUrl(url, cardId)
}

/**
 * Private wrapper that both album conversions call when the album's own width and height cannot be
 * used.
 */
private fun getImageSize(path: String): IntArray {
    return FileTypeUtils.getImageSize(path)
}

/**
 * 获取署名链接
 *
 * @return OSSUrl
 */
fun AttachmentVO.getSafeDownloadOSSUrl(): OSSUrl {
    // The function reference is not called here; the signed URL is fetched only when OSSUrl
    // invokes it, while the plain url is passed alongside.
    return OSSUrl(this::getSafeDownloadUrl, url)
}

/**
 * 获取署名链接
 *
 * @param cardId the card id
 * @return OSSUrl
 */
fun Attachment.getSafeDownloadOSSUrl(cardId: String): OSSUrl {
    // The card id comes from the parameter and is captured by the lambda, which runs only when
    // OSSUrl calls it.
    return OSSUrl({
        landerService.lander.resolve(FileDownloadService::class.java)
            .fetchSignatureUrl(url, cardId)
    }, url)
}

/**
 * 获取署名链接
 *
 * @return OSSUrl
 */
fun AttachmentDTO.getSafeDownloadOSSUrl(): OSSUrl {
    // The lambda reads url and cardId from this DTO when it runs, while the second argument
    // captures url now.
    return OSSUrl({
        landerService.lander.resolve(FileDownloadService::class.java)
            .fetchSignatureUrl(url, cardId)
    }, url)
}

/**
 * Convert.
 *
 * @param boardId  the board id
 * @param cardId   the card id
 * @param cardName the card name
 * @return the attachment dto
 */
fun AlbumFile.toAttachmentDTO(
    boardId: String,
    cardId: String,
    cardName: String,
    attachmentId: String
): AttachmentDTO {
    return AttachmentDTO().apply {
        this.attachmentId = attachmentId
        this.cardId = cardId
        val realPath = this@toAttachmentDTO.path
        // Example: path /sdcard/DCIM/a.jpg gives lastIndexOf 12 and name a.jpg; a path with no
        // slash falls back to the album's own name.
        val lastIndexOf = realPath.lastIndexOf("/")
        if (lastIndexOf != -1) {
            name = realPath.substring(lastIndexOf + 1, this@toAttachmentDTO.path.length)
        } else {
            name = this@toAttachmentDTO.name
        }
        uploadTime = AppContext.currentTime()
        type = this@toAttachmentDTO.mimeType
        // No remote url exists yet, so url is empty and path keeps the local album file.
        url = ""
        path = this@toAttachmentDTO.path
        // Album dimensions are used only when width is positive and height non-negative; width 0,
        // for instance, sends the path to getImageSize.
        if (this@toAttachmentDTO.width > 0 && this@toAttachmentDTO.height >= 0) {
            width = this@toAttachmentDTO.width
            height = this@toAttachmentDTO.height
        } else {
            // Indexes 0 and 1 are read as width and height, so the returned array needs at least
            // two entries.
            val size = getImageSize(this@toAttachmentDTO.path)
            width = size[0]
            height = size[1]
        }
        length = this@toAttachmentDTO.size
        this.boardId = boardId
        this.cardName = cardName
    }
}

/**
 * Convert.
 *
 * @param cardId   the card id
 * @return the attachment vo
 */
fun AlbumFile.toAttachmentVO(
    cardId: String,
    attachmentId: String
): AttachmentVO {
    val realPath = path
    val lastIndexOf = realPath.lastIndexOf("/")
    val fileName: String = if (lastIndexOf != -1) {
        realPath.substring(lastIndexOf + 1, path.length)
    } else {
        // With no slash in the path, a null album name throws here.
        name!!
    }
    val size: Pair<Int, Int> = if (width > 0 && height >= 0) {
        Pair(width, height)
    } else {
        val imageSize = getImageSize(path)
        Pair(imageSize[0], imageSize[1])
    }
    // docToken is not passed, so it takes the constructor default.
    return AttachmentVO(
        attachmentId = attachmentId,
        cardId = cardId,
        name = fileName,
        uploadTime = AppContext.currentTime(),
        type = mimeType,
        url = "",
        width = size.first,
        height = size.second,
        length = this.size,
        path = path,
        status = 0
    )
}

/**
 * To attachment dto attachment dto.
 *
 * @return the attachment dto
 */
fun AttachmentVO.toAttachmentDTO(): AttachmentDTO {
    // boardId and cardName are not set here, so they keep the values AttachmentDTO() starts with.
    return AttachmentDTO().apply {
        attachmentId = this@toAttachmentDTO.attachmentId
        cardId = this@toAttachmentDTO.cardId
        name = this@toAttachmentDTO.name
        uploadTime = this@toAttachmentDTO.uploadTime
        type = this@toAttachmentDTO.type
        url = this@toAttachmentDTO.url
        height = this@toAttachmentDTO.height
        width = this@toAttachmentDTO.width
        length = this@toAttachmentDTO.length
        docToken = this@toAttachmentDTO.docToken
        path = this@toAttachmentDTO.path
    }
}

/**
 * To attachment vo.
 *
 * @return the attachment vo
 */
fun AttachmentDTO.toAttachmentVO(): AttachmentVO {
    // path and status are not passed and take the constructor defaults, so a local path does not
    // survive this conversion.
    return AttachmentVO(
        attachmentId = attachmentId,
        cardId = cardId,
        name = name,
        uploadTime = uploadTime,
        type = type,
        url = url,
        height = height,
        width = width,
        length = length,
        docToken = docToken
    )
}

/**
 * To attachment vo.
 *
 * @return the attachment vo
 */
fun Attachment.toAttachmentVO(cardId: String): AttachmentVO {
    // Arguments bind by constructor position; gmtCreate sits where the named conversions pass
    // uploadTime.
    return AttachmentVO(
        id,
        cardId,
        name,
        gmtCreate,
        type,
        url,
        height,
        width,
        length,
        docToken
    )
}
