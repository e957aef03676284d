/*
 * Holds one decoded permission-setting event; kotlinx.serialization matches JSON keys to the
 * snake_case property names, so renaming a property changes the key it reads.
 */
package im.valmeno.xrb.http.feishu.model.event

import im.valmeno.xrb.http.feishu.model.FeiShuEventMember
import kotlinx.serialization.Serializable

/**
 * 权限变更事件
 */
@Serializable
data class FeiShuDocsPermSettingEvent(
    override val type: String,
    override val app_id: String,
    val tenant_key: String,
    val docs_token: String,
    val operator: FeiShuEventMember,
    val tenant_shareable: Boolean,
    val link_share_entity: String
) : AbstractEvent() {
    companion object {
        /**
         * Event type constant for this class; nothing here checks the deserialized type property
         * against it.
         */
        const val TYPE = "docs_perm_setting"
    }
}
