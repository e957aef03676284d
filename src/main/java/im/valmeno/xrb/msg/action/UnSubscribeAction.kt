/*
 * Payload that cancels a subscription to one service name.
 */
package im.valmeno.xrb.msg.action

import im.valmeno.xrb.msg.EVENT_TYPE_UNSUBSCRIBE
import kotlinx.serialization.Serializable

/**
 * 取消订阅指定服务
 */
@Serializable
data class UnSubscribeAction(var service: String) {
    /**
     * EVENT resolves to "unsubscribe", which is also the prefix of the unsubscribe-all event.
     */
    companion object {
        const val EVENT = EVENT_TYPE_UNSUBSCRIBE
    }
}
