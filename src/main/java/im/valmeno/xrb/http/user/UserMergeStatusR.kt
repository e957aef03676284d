/*
 * Serializable response with an integer status, whose companion constants name 0 as failed, 1 as
 * merging and 2 as succeeded.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class UserMergeStatusR(val status: Int) {
    companion object {
        const val USER_MERGE_FAIL = 0
        const val USER_MERGING = 1
        const val USER_MERGE_SUCCESS = 2
    }
}
