/*
 * Request parameters for GET file/upload/signature: a file name plus optional extension, length,
 * kanban and card, all defaulting to empty or null.
 */
package im.valmeno.xrb.http.file

data class FileUploadSignatureQ(
    var name: String = "",
    //文件扩展名
    var fileExtension: String? = null,
    var fileLength: Long? = null,
    //看板ID
    var kanbanId: String? = null,
    //卡片ID
    var cardId: String? = null
) {
    companion object {
        const val URL = "file/upload/signature"
        const val METHOD = "GET"
    }
}
