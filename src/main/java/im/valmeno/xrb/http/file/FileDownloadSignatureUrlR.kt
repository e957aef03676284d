/*
 * Serializable response carrying one signature URL, which defaults to empty.
 */
package im.valmeno.xrb.http.file

import kotlinx.serialization.Serializable

@Serializable
data class FileDownloadSignatureUrlR(
    var signatureUrl: String = ""
)
