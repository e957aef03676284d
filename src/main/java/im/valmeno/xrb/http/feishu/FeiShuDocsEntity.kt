/*
 * Serializable record holding a document's token, type, title and owner id.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class FeiShuDocsEntity(
    val docsToken: String,
    val docsType: String,
    val title: String,
    val ownerId: String
)
