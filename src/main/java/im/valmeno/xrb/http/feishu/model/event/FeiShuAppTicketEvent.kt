/*
 * Serializable app_ticket event, holding the pushed app_ticket string plus AbstractEvent's type
 * and app_id.
 */
package im.valmeno.xrb.http.feishu.model.event

import kotlinx.serialization.Serializable

@Serializable
data class FeiShuAppTicketEvent(
    override val type: String, override val app_id: String, val app_ticket: String
) : AbstractEvent() {

    companion object {
        const val TYPE = "app_ticket"
    }
}
