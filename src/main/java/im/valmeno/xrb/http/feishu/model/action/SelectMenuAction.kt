/*
 * Serializable select-menu action whose value stays an untyped JsonElement.
 */
package im.valmeno.xrb.http.feishu.model.action

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class SelectMenuAction(
    override val tag: String,
    val value: JsonElement,
    val option: String
) : AbstractAction() {
    /**
     * Known tags; tag stays a plain String, so others still deserialize.
     */
    companion object {
        const val TAG_SELECT_STATIC = "static_select"
        const val TAG_SELECT_PERSON = "select_person"
    }
}
