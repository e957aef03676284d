/*
 * Serializable query with four optional identifiers, each null unless set, plus a constant request
 * method and path.
 */
package im.valmeno.xrb.http.file

import kotlinx.serialization.Serializable

@Serializable
data class FileDownloadSignatureUrlQ(
    var fileKey: String? = null,
    var fileUrl: String? = null,
    var cardId: String? = null,
    var kanbanId: String? = null
) {
    companion object {
        const val METHOD = "GET"
        const val URL = "file/download/url"
    }
}
