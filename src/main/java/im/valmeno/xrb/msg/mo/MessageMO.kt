/*
 * Holds the same envelope fields as MessageDTO, but read-only, with the body kept as a String.
 */
package im.valmeno.xrb.msg.mo

import kotlinx.serialization.Serializable

/**
 * When decoding, localId falls back to null if the key is absent.
 */
@Serializable
data class MessageMO(
    /**
     * 消息
     */
    val id: String,
    /**
     * 端侧的描述Id
     */
    val localId: String? = null,
    /**
    服务名称
     */
    val service: String,
    /**
     * 指令
     */
    val cmd: Int,
    /**
     * 版本号
     */
    val ver: Int,
    /**
     * 时间戳
     */
    val time: Long,
    /**
    消息体
     */
    val body: String,
)
