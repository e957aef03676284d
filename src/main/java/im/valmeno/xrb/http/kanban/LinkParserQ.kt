/*
 * Serializable request body of URLs, with its HTTP method and relative path as constants.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class LinkParserQ(
    val urls: List<String>,
) {
    companion object {
        const val METHOD = "POST"
        const val URL = "link/parser"
    }
}
