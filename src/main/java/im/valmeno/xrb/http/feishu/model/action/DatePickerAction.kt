/*
 * Serializable picker component for dates, times or datetimes; timezone defaults to null, so input
 * without it still decodes.
 */
package im.valmeno.xrb.http.feishu.model.action

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

// 日期选择器
@Serializable
data class DatePickerAction(
    override val tag: String,
    val value: JsonElement, // 日期选择器的交互值和交互事件的 JSON 数据

    val option: String, // 日期选择后的回调事件
    val timezone: String? = null // 时区参数
) : AbstractAction() {

    /**
     * Three tag constants cover the picker variants that share this one class.
     */
    companion object {
        const val TAG_DATE_PICKER = "date_picker"
        const val TAG_PICKER_TIME = "picker_time"
        const val TAG_PICKER_DATETIME = "picker_datetime"
    }
}
