/*
 * Empty serializable type whose companion holds a relative path and the POST method.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
class FeiShuPermissionApplyQ {
    companion object {
        const val URL = "feishu/scopes/apply"
        const val METHOD = "POST"
    }
}
