/*
 * Empty request type whose constants supply the GET method and user/version/info path.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

/**
 * name UserVersionInfoQ
 */
@Serializable
class UserVersionInfoQ {
    companion object {
        const val METHOD = "GET"
        const val URL = "user/version/info"
    }
}
