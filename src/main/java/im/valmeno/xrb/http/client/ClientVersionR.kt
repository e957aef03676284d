package im.valmeno.xrb.http.client

import kotlinx.serialization.Serializable

/**
 * 客户端版本的返回
 */
@Serializable
data class ClientVersionR(
    val title: String,
    val content: String,
    val versionName: String,
    val versionCode: Int,
    val url: String,
)
