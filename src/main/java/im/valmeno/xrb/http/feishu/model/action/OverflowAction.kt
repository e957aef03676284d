/*
 * Serializable overflow menu component carrying its tag, raw JSON value and option string.
 */
package im.valmeno.xrb.http.feishu.model.action

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

// 多选(分栏)按钮
@Serializable
data class OverflowAction(
    override val tag: String,
    val value: JsonElement, // 分栏按钮 value
    val option: String // 选项事件(点开后每个选项的回调事件)
) : AbstractAction() {

    companion object {
        /**
         * Expected tag for this class; not enforced.
         */
        const val TAG_OVERFLOW = "overflow"
    }
}
