package cn.valmeno.xrb.base.ui.helper

/**
 * 附件类型（MIME）的判断
 */
object AttachmentTypeHelper {
    /** 音频或视频，交给系统播放 */
    @JvmStatic
    fun isMedia(type: String?): Boolean = type != null && (type.startsWith("video/") || type.startsWith("audio/"))
}
