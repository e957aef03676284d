/*
 * Serializable record of a failed row and column; reason is required, while content defaults to
 * null when absent.
 */
package im.valmeno.xrb.http.kanban

import kotlinx.serialization.Serializable

@Serializable
data class FailItem(
    val row: Int,
    val column: String,
    val content: String? = null,
    val reason: String,
)
