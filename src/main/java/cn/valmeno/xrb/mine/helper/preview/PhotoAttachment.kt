/*
 * Adapts an AttachmentDTO to the viewer's Photo type: uri falls back from url to path to empty.
 */
package cn.valmeno.xrb.mine.helper.preview

import androidx.annotation.Keep
import cn.valmeno.xrb.board.sdk.model.AttachmentDTO
import com.github.iielse.imageviewer.core.Photo

@Keep
data class PhotoAttachment(val attachmentDTO: AttachmentDTO): Photo {

    override fun getUri(): String = attachmentDTO.url ?: (attachmentDTO.path ?: "")

    override fun id(): Long {
        //这里把上线的字符串hashCode了
        return attachmentDTO.attachmentId.hashCode().toLong()
    }

    /**
     * For example, 4001×300 gives type 2, while 4000×4000 gives type 1.
     */
    override fun itemType(): Int {
        //宽或高超过4000时使用类型2，否则为类型1
        return if(attachmentDTO.width >4000 || attachmentDTO.height > 4000 ) 2
        else 1
    }
}
