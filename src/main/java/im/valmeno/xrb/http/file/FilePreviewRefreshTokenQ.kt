/*
 * Serializable request carrying both tokens, with its HTTP method (GET) and relative path kept as
 * companion constants.
 */
package im.valmeno.xrb.http.file

/**
 * 刷新token
 */
@kotlinx.serialization.Serializable
data class FilePreviewRefreshTokenQ(
    var accessToken: String,
    var refreshToken: String,
) {
    companion object {
        const val METHOD = "GET"
        const val URL = "file/preview/refreshToken"
    }
}
