/*
 * Fieldless request type; only its companion carries the route and method.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
class FeiShuInfoQ{
    companion object {
        const val URL = "feishu/base/info"
        const val METHOD = "GET"
    }
}
