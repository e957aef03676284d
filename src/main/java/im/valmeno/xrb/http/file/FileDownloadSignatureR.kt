/*
 * Groups the string fields returned for a file download signature, each one defaulting to empty.
 */
package im.valmeno.xrb.http.file

import kotlinx.serialization.Serializable

/**
 * The defaults make every field optional when decoding.
 */
@Serializable
data class FileDownloadSignatureR(
    var accessKeyId: String = "",
    var accessKeySecret: String = "",
    var bucket: String = "",
    var endpoint: String = "",
    var expiration: String = "",
    var key: String = "",
    var securityToken: String = "",
    var baseUrl: String = "",
    var policy: String = "",
)
