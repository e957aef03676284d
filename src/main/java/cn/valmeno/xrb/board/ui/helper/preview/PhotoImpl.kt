/*
 * Adapts an AttachmentDTO to the image viewer's Photo interface.
 */
package cn.valmeno.xrb.board.ui.helper.preview

import androidx.annotation.Keep
import cn.valmeno.xrb.board.sdk.model.AttachmentDTO
import com.github.iielse.imageviewer.core.Photo

@Keep
data class PhotoImpl(@Keep val attachmentDTO: AttachmentDTO) :Photo{
    override fun id(): Long {
        return attachmentDTO.attachmentId.hashCode().toLong()
    }

    override fun getUri(): String {
        // Prefers url, falls back to path, and returns an empty string when both are null.
        return attachmentDTO.url?:attachmentDTO.path?:""
    }

    override fun itemType(): Int {
        // Returns type 2 when either side exceeds 4000, so 4001x300 gives 2 while 4000x4000 gives
        // 1.
        return if(attachmentDTO.width > 4000 || attachmentDTO.height > 4000) {
            2
        } else {
            1
        }
    }
}
