/*
 * Serializable response bundling a preview URL with an access token and a refresh token.
 */
package im.valmeno.xrb.http.file

import kotlinx.serialization.Serializable

@Serializable
data class FilePreviewVerifyR(

    /** 预览URL **/
    val webofficeUrl: String,

    /** accessToken **/
    val accessToken: String,

    /** refreshToken **/
    val refreshToken: String
) {

    companion object
}
