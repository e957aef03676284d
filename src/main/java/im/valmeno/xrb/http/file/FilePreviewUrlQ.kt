/*
 * Query for a GET request to the file/preview/url path, carrying a file key and card ID.
 */
package im.valmeno.xrb.http.file

import kotlinx.serialization.Serializable

@Serializable
data class FilePreviewUrlQ(
    /** 文件key **/
    var fileKey: String,

    /** 卡片ID **/
    var cardId: String
) {

    companion object {

        const val URL = "file/preview/url"

        const val METHOD = "GET"
    }

}
