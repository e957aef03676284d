/*
 * Serializable button component holding its tag and an arbitrary JSON value.
 */
package im.valmeno.xrb.http.feishu.model.action

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

// 按钮
@Serializable
data class ButtonAction(
    override val tag: String,
    val value: JsonElement // 按钮的交互值和交互事件的 JSON 数据
) : AbstractAction() {

    companion object {
        /**
         * Expected tag for buttons; the constructor does not check it.
         */
        const val TAG_BUTTON = "button"

        const val ACTION_TYPE_KEY = "button_action_type"
    }
}
