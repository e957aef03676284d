/*
 * Serializable payload that reports a device and client coming online.
 */
package im.valmeno.xrb.msg.action

import im.valmeno.xrb.msg.EVENT_TYPE_ONLINE
import kotlinx.serialization.Serializable

/**
 * 用户上线command
 */
@Serializable
data class OnLineAction(
    var deviceId: String,
    var client: String,
) {

    /**
     * EVENT ties this payload to the "online" event type.
     */
    companion object {
        const val EVENT = EVENT_TYPE_ONLINE
    }

}
