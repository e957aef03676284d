/*
 * Serializable bundle of a kanban Card, its labels (empty when none are given) and an observer
 * flag.
 */
package im.valmeno.xrb.http.feishu

import im.valmeno.xrb.http.kanban.model.Card
import im.valmeno.xrb.http.kanban.model.Label
import kotlinx.serialization.Serializable

@Serializable
data class FeiShuWidgetCardInfo(
    val card: Card,
    var labels: List<Label> = listOf(),
    val observer: Boolean
)
