/*
 * GET query for file/preview/url/web carrying a mutable file key and card ID.
 */
package im.valmeno.xrb.http.file

/**
 * 文件预览
 */
data class FilePreviewWebQ(
    /** 文件key **/
    var fileKey: String,

    /** 卡片ID **/
    var cardId: String,
) {

    companion object {

        const val URL = "file/preview/url/web"

        const val METHOD = "GET"
    }
}
