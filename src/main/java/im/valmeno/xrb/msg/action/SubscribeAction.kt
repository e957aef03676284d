/*
 * Payload that asks for a subscription to one service name.
 */
package im.valmeno.xrb.msg.action

import im.valmeno.xrb.msg.EVENT_TYPE_SUBSCRIBE
import kotlinx.serialization.Serializable

/**
 * 订阅指定服务
 */
@Serializable
data class SubscribeAction(var service: String) {
    /**
     * EVENT resolves to "subscribe".
     */
    companion object {
        const val EVENT = EVENT_TYPE_SUBSCRIBE;
    }
}
