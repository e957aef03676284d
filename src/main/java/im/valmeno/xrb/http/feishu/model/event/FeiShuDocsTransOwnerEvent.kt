/*
 * Holds one decoded owner-transfer event naming the document token and its new owner; JSON keys
 * must match the snake_case property names exactly.
 */
package im.valmeno.xrb.http.feishu.model.event

import im.valmeno.xrb.http.feishu.model.FeiShuEventMember
import kotlinx.serialization.Serializable

@Serializable
data class FeiShuDocsTransOwnerEvent(
    override val type: String,
    override val app_id: String,
    val tenant_key: String,
    val docs_token: String,
    val new_owner: FeiShuEventMember,
) : AbstractEvent() {
    companion object {
        const val TYPE = "docs_trans_owner"
    }
}
