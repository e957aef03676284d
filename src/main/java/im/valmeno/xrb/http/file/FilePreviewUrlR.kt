/*
 * Serializable response carrying the file preview URL as a single string.
 */
package im.valmeno.xrb.http.file

import kotlinx.serialization.Serializable

@Serializable
data class FilePreviewUrlR(
    /** 文件预览URL **/
    val url: String
) {

    companion object
}
