/*
 * Serializable event record reporting that a document's status changed, carrying the document
 * token, tenant, operator and new status; type and app_id fulfil AbstractEvent's members.
 */
package im.valmeno.xrb.http.feishu.model.event

import im.valmeno.xrb.http.feishu.model.FeiShuEventMember
import kotlinx.serialization.Serializable

@Serializable
data class FeiShuDocsMetaStatusChangeEvent(
    override val type: String,
    override val app_id: String,
    val tenant_key: String,
    val docs_token: String,
    val operator: FeiShuEventMember,
    val new_status: String,
): AbstractEvent() {
    companion object {
        const val TYPE = "docs_meta_status_change"
    }
}
