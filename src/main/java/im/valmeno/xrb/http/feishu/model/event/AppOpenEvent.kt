/*
 * Serializable data class for the app opening event, carrying type and app id through
 * AbstractEvent, a required tenant key, and applicant, installer and installer employee entries
 * that default to null when absent.
 */
package im.valmeno.xrb.http.feishu.model.event

import kotlinx.serialization.Serializable

/**
 * 应用开通事件
 */
@Serializable
data class AppOpenEvent(
    override val type: String,
    override val app_id: String,
    val tenant_key: String,
    val applicants: List<Applicant>? = null,
    val installer: Applicant? = null,
    val installer_employee: Applicant? = null
) : AbstractEvent() {

    companion object {
        /**
         * Compile-time constant for this event's type value.
         */
        const val TYPE = "app_open"
        val STATUS_START_BY_TENANT = "start_by_tenant"
        val STATUS_STOP_BY_TENANT = "stop_by_tenant"
        val STATUS_STOP_BY_PLATFORM = "stop_by_platform"
    }
}
