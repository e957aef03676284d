/*
 * Describes a serializable date picker element with optional initial date, time or datetime
 * strings, placeholder text, a value of any JSON shape and a Confirm.
 */
package im.valmeno.xrb.http.feishu.card

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * 日期选择器
 * @param tag String  tag 是此组件的标识符。
 */
@Serializable
data class DatePicker(
    val tag: String = TAG,
    val initial_date: String? = null,
    val initial_time: String? = null,
    val initial_datetime: String? = null,
    val placeholder: Text? = null,
    val value: JsonElement? = null,
    val confirm: Confirm? = null,
) : AbstractElement() {
    companion object {
        const val TAG = "date_picker"
    }
}
