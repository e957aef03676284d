/*
 * Serializable card element for a fixed-option dropdown; palceholder is written under the JSON key
 * placeholder, and the other properties keep their own names.
 */
package im.valmeno.xrb.http.feishu.card

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 *  文件名：SelectMenu
 *  描述：下拉选择，静态数据，内容固定
 */
@Serializable
data class SelectMenu(
    val tag: String = TAG,
    @SerialName("placeholder")
    val palceholder: Text? = null,
    val initial_option: String? = null,
    val options: List<Option>? = null,
    val value: String? = null,
    val confirm: Confirm? = null
) : AbstractElement(){
    companion object {
        /**
         * Default value of tag, identifying the static select element.
         */
        const val TAG = "select_static"
    }
}
