/*
 * Serializable response carrying a list of KanBanBlockade entries and a Long total.
 */
package im.valmeno.xrb.http.console

import kotlinx.serialization.Serializable

@Serializable
data class ConsoleKanbanBlockadeListR(
    val list: List<KanBanBlockade>,
    val total: Long,
)
