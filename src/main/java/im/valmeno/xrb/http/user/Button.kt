package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

/** 按钮信息 */
@Serializable
data class Button(
    /** 显示文字 */
    var text: String,
    /** 按钮跳转url */
    var url: String? = null
)
