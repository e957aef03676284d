package im.valmeno.xrb.http.feishu.card

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * 按钮组件
 *
 * @param tag TAG
 * @param text 按钮的文本内容
 * @param type 按钮样式类型
 * @param url 跳转链接
 * @param value 触发回调数据
 * @param multi_url 可选，跳转的链接对象
 * @param confirm 可选，用于设定操作二次确认的信息
 */
@Serializable
data class Button(
    val tag: String = TAG,
    val text: Text,
    val url: String? = null,
    val multi_url: MultiUrl? = null,
    val type: String = TYPE_DEFAULT,
    val value: JsonElement? = null,
    val confirm: Confirm? = null,
) : AbstractElement() {
    /**
     * Because tag and type have defaults, text is the only argument a Button needs.
     */
    companion object {
        const val TAG = "button"

        /**
         * Values for the type field.
         */
        val TYPE_DEFAULT = "default"
        val TYPE_PRIMARY = "primary"
        val TYPE_DANGER = "danger"
    }
}
