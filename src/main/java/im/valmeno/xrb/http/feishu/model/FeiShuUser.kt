/*
 * Serializable, mutable user record; only accountId may be null, and every field lacks a default,
 * so each must be present when decoding.
 */
package im.valmeno.xrb.http.feishu.model

import kotlinx.serialization.Serializable

@Serializable
data class FeiShuUser(
    var avatar: String,
    var name: String,
    var openId: String,
    var accountId: String?,
    var banLiName: String,
)
