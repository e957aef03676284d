/*
 * Serializable event record for a change to a document's permission members, carrying the
 * operator, an optional affected member and the member type.
 */
package im.valmeno.xrb.http.feishu.model.event

import im.valmeno.xrb.http.feishu.model.FeiShuEventMember
import kotlinx.serialization.Serializable

@Serializable
data class FeiShuDocsPermMemberEvent(
    override val type: String,
    override val app_id: String,
    val tenant_key: String,
    val docs_token: String,
    val operator: FeiShuEventMember,
    val user_member: FeiShuEventMember?,
    val member_type: String,
): AbstractEvent() {
    /**
     * One class models both the delete and the set events, each with its own type constant.
     */
    companion object {
        const val TYPE_DEL = "docs_del_perm_member"
        const val TYPE_SET = "docs_set_perm_member"
    }
}
