/*
 * Attachment index and id; name defaults to null, size to 0.
 */
package cn.valmeno.xrb.board.sdk.event

class AttachmentLocator(val index: Int, val attachmentId: String, val name: String? = null, val size: Int = 0) {
    companion object
}
