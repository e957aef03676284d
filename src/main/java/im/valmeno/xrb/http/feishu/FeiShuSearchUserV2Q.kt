/*
 * Serializable request carrying an account id and query text for the v2 user search.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

/**
 * 搜索用户Q(v2)
 */
@Serializable
data class FeiShuSearchUserV2Q(
    val accountId: String,
    val query: String,
) {
    /**
     * Endpoint path and HTTP verb for sending this request.
     */
    companion object {
        const val URL = "feiShu/search/user/v2"
        const val METHOD = "GET"
    }
}
