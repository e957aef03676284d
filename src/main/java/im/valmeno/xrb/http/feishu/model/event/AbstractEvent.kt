/*
 * Serializable event base; subclasses must declare app_id and type.
 */
package im.valmeno.xrb.http.feishu.model.event

import kotlinx.serialization.Serializable

@Serializable
abstract class AbstractEvent() {
    abstract val app_id: String
    abstract val type: String
}
