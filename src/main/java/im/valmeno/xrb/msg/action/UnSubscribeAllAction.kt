/*
 * Serializable payload carrying one aid string, with its event name kept as a compile-time
 * constant.
 */
package im.valmeno.xrb.msg.action

import kotlinx.serialization.Serializable

@Serializable
class UnSubscribeAllAction(
    var aid: String
) {
    companion object {
        const val EVENT = "unsubscribe/all"
    }
}
