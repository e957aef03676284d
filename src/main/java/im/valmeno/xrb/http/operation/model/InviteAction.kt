/*
 * Serializable, mutable action description with a data string, an action kind and two flags, with
 * companion constants naming execute and action types.
 */
package im.valmeno.xrb.http.operation.model

import kotlinx.serialization.Serializable

@Serializable
data class InviteAction(
    var data: String,
    var action: String,
    var executeType: String = EXECUTE_TYPE_SERVER,
    var star: Boolean = false,
    var shareEnable: Boolean = false
) {

    /**
     * These are plain strings, and the fields accept any value, so nothing restricts them to these
     * constants.
     */
    companion object {
        const val EXECUTE_TYPE_SERVER = "server"
        const val EXECUTE_TYPE_CLIENT = "client"

        const val ACTION_TYPE_COPY = "copy"
        const val ACTION_TYPE_INVITE = "invite"
        const val ACTION_TYPE_CREATE = "create"
    }

}
