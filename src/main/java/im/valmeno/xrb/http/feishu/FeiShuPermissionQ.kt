/*
 * Empty serializable type pairing a relative path with the GET method.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
class FeiShuPermissionQ {

    companion object {
        const val URL = "feishu/scopes"
        const val METHOD = "GET"
    }
}
