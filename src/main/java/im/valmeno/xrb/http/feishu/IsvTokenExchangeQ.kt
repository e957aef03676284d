/*
 * Request for a GET to the kanban id path, sending one required token.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class IsvTokenExchangeQ(val isvToken: String) {
    companion object {
        const val METHOD = "GET"
        const val URL = "feishu/isv/kanban/id"
    }
}
