/*
 * Send reply: code and msg are required; data is null when absent.
 */
package im.valmeno.xrb.http.feishu.model.message

import kotlinx.serialization.Serializable

@Serializable
data class FeishuMessageR(val code: Int, val msg: String, val data: MessageData? = null)
