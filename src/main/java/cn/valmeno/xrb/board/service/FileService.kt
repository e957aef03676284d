/*
 * IQtProvider contract for downloading and deleting a card attachment and for checking whether it
 * is cached.
 */
package cn.valmeno.xrb.board.service

import cn.valmeno.xrb.board.sdk.model.AttachmentDTO
import com.alibaba.android.arouter.facade.template.IQtProvider

interface FileService : IQtProvider{

    fun downloadAttachment(attachment: AttachmentDTO)

    fun deleteAttachment(attachment: AttachmentDTO)

    fun isAttachmentCached(attachment: AttachmentDTO): Boolean

}
