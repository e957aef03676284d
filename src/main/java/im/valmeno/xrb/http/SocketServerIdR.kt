package im.valmeno.xrb.http

import kotlinx.serialization.Serializable

/**
 * socket 服务器id的返回
 */
@Serializable
data class SocketServerIdR(var list: List<String> = ArrayList())
