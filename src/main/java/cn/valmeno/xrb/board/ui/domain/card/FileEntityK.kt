/*
 * Wraps an AttachmentDTO as a child list entry of item type 32, with mutable upload progress and
 * an upload status that starts as success.
 */
package cn.valmeno.xrb.board.ui.domain.card

import cn.valmeno.xrb.board.sdk.model.AttachmentDTO

class FileEntityK(var attachmentDTO: AttachmentDTO) : ChildEntity {
    override fun getItemType(): Int {
        return 32
    }

    var loadProgress = 0

    var status: Int = STATUS_UPLOAD_SUCCESS

    companion object {
        const val STATUS_UPLOAD_FAIL = -1

        const val STATUS_UPLOADING = 0

        const val STATUS_UPLOAD_SUCCESS = 1
    }
}
