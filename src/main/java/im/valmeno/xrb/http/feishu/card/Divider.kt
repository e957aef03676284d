/*
 * Card divider module whose tag field defaults to the constant "hr".
 */
package im.valmeno.xrb.http.feishu.card

import kotlinx.serialization.Serializable

@Serializable
data class Divider(
    val tag: String = TAG
) : AbstractModule() {
    companion object {
        const val TAG = "hr"
    }
}
