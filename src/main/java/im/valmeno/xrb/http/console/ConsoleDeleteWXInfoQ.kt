/*
 * Serializable DELETE body holding two ID lists; unlike wxUnionIds, wxOpenIds is a var and can be
 * reassigned.
 */
package im.valmeno.xrb.http.console

import kotlinx.serialization.Serializable

@Serializable
data class ConsoleDeleteWXInfoQ(
    val wxUnionIds: List<String>,
    var wxOpenIds: List<String>
) {
    companion object {
        const val METHOD = "DELETE"
        const val URL = "console/user/wxinfo"
    }
}
