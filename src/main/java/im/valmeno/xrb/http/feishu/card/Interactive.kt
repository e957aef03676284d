/*
 * A module tagged "action" that holds a list of card elements and an optional layout string.
 */
package im.valmeno.xrb.http.feishu.card

import kotlinx.serialization.Serializable

@Serializable
data class Interactive(
    val tag: String = TAG,
    @Serializable(with = ElementListSerializer::class) val actions: List<AbstractElement>, // must
    val layout: String? = null,
) : AbstractModule() {
    companion object {
        const val TAG = "action"
    }
}
