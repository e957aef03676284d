/*
 * Serializable mutable record of organisation details; its properties are nullable but have no
 * defaults, so decoding requires every key to be present.
 */
package im.valmeno.xrb.http.dingtalk

import kotlinx.serialization.Serializable

@Serializable
data class CropList(
    var corpName: String?,
    var industry: String?,
    var gmtCreate: Long?,
    var corpLogoUrl: String?,
    var corpId: String?,
    var memeberSize: String?
)
