/*
 * Serializable response wrapper holding the list of RichTextLink results.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class LinkParserR(
    val results: List<RichTextLink>
)
