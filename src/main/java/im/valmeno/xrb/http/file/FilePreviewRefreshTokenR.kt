/*
 * Serializable response holding a read-only token pair, unlike the request's mutable fields.
 */
package im.valmeno.xrb.http.file

@kotlinx.serialization.Serializable
data class FilePreviewRefreshTokenR(
    val accessToken: String,
    val refreshToken: String,
)
