/*
 * Serializable AbstractModule whose elements stay untyped JsonObject entries.
 */
package im.valmeno.xrb.http.feishu.card

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class Remark(
    val tag: String = Remark.TAG,
    val elements: List<JsonObject>
): AbstractModule() {
    companion object {
        /**
         * This default tag is "note", not "remark".
         */
        const val TAG = "note"
    }
}
