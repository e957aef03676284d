/*
 * Fieldless GET request for user/pay/sync; only its companion constants carry meaning.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
class UserPaySyncQ {
    companion object {
        const val URL = "user/pay/sync"
        const val METHOD = "GET"
    }
}
