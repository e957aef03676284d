/*
 * Serializable result with a code, a message and optional batch data that defaults to null when
 * absent.
 */
package im.valmeno.xrb.http.feishu.model.message

import kotlinx.serialization.Serializable

@Serializable
data class BatchMessageR(
    val code: Int,
    val msg: String,
    val data: BatchMessageData? = null
)
