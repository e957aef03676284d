/*
 * Serializable AbstractElement that carries a required options list plus an optional value and
 * confirm.
 */
package im.valmeno.xrb.http.feishu.card

import kotlinx.serialization.Serializable

@Serializable
data class Overflow(
    val tag: String = Overflow.TAG,
    val options: List<Option>,
    val value: String? = null,
    val confirm: Confirm? = null
): AbstractElement() {
    companion object {
        /**
         * Used as the default for tag, so callers can omit it.
         */
        const val TAG = "overflow"
    }
}
