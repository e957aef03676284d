/*
 * Serializable app-uninstall event that adds a required tenant key to the type and app_id it
 * overrides from AbstractEvent.
 */
package im.valmeno.xrb.http.feishu.model.event

import kotlinx.serialization.Serializable

@Serializable
data class AppUninstallEvent(
    override val type: String,
    override val app_id: String,
    val tenant_key: String,
) : AbstractEvent() {
    companion object {
        const val TYPE = "app_uninstalled"
    }
}
