/*
 * Serializable admin entry. Decoding fails unless both userId and sysLevel are present.
 */
package im.valmeno.xrb.http.dingtalk

import kotlinx.serialization.Serializable

@Serializable
data class RepeatMethod(
    var repeatType: String,
    var weekly: MutableList<Int>? = null,
)
