/*
 * A mutable, serializable message envelope that carries routing and versioning fields around a
 * body whose type is a subclass of AbstractBody.
 */
package im.valmeno.xrb.msg.mo

import kotlinx.serialization.Serializable

/**
 * Serializing this class needs a serializer for the concrete T supplied at the call site.
 */
@Serializable
data class MessageDTO<T: AbstractBody>(
    /**
     * 消息
     */
    var id: String,
    /**
     * 端侧的描述Id
     */
    var localId: String? = null,
    /**
    服务名称
     */
    var service: String,
    /**
     * 指令
     */
    var cmd: Int,
    /**
     * 版本号
     */
    var ver: Int,
    /**
     * 时间戳
     */
    var time: Long,
    /**
    消息体
     */
    var body: T,
)
