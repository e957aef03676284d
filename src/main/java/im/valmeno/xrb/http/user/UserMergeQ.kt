/*
 * Serializable request body carrying source and target access tokens, sent by POST to the merge
 * path.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class UserMergeQ(val fromAccessToken: String, val toAccessToken: String) {
    companion object {
        const val URL = "user/merge"
        const val METHOD = "POST"
    }
}
