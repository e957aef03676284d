/*
 * Serializable request carrying fromAid, issued as a GET against the merge-status path.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
class UserMergeStatusQ(val fromAid: String) {
    companion object {
        const val URL = "user/merge/status"
        const val METHOD = "GET"
    }
}
