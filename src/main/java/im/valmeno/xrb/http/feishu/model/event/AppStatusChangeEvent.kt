/*
 * Serializable data class for the app status change event, holding type and app id through
 * AbstractEvent plus status and tenant key, all required when decoding.
 */
package im.valmeno.xrb.http.feishu.model.event

import kotlinx.serialization.Serializable

/**
 * 应用状态变更事件
 */
@Serializable
data class AppStatusChangeEvent(
    override val type: String,
    override val app_id: String,
    val status: String,
    val tenant_key: String
) : AbstractEvent() {

    companion object {
        const val TYPE = "app_status_change"
        /**
         * Status strings that the status field can be compared against.
         */
        val STATUS_START_BY_TENANT = "start_by_tenant"
        val STATUS_STOP_BY_TENANT = "stop_by_tenant"
        val STATUS_STOP_BY_PLATFORM = "stop_by_platform"
    }
}
