/*
 * Serializable GET query for the download-signature path; all four identifiers are mutable,
 * optional and default to null.
 */
package im.valmeno.xrb.http.file

import kotlinx.serialization.Serializable

@Serializable
data class FileDownloadSignatureQ(
    var kanbanId: String? = null,
    var cardId: String? = null,
    var fileKey: String? = null,
    var fileUrl: String? = null,
) {
    companion object {
        const val METHOD = "GET"
        const val URL = "file/download/signature"
    }
}
