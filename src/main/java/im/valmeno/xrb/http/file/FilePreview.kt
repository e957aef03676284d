/*
 * Serializable file preview record whose name, url and length can change, starting as empty
 * strings and -1.
 */
package im.valmeno.xrb.http.file

@kotlinx.serialization.Serializable
data class FilePreview(
    val aid: String,
    val cardId: String,
    val fileKey: String,
    var name: String = "",
    var url: String = "",
    var length: Long = -1,
)
