package im.valmeno.xrb.http.operation.model

import kotlinx.serialization.Serializable

/**
 * 运营活动设置
 * 运营活动设置
 */
@Serializable
data class OperationActivitySetup(
    /** 小红点角标  */
    var notice: String? = null,
    /** pc弹窗活动公告  */
    var pcPopup: String? = null,
    var mobilePopup: String? = null,
    /** 默认跳转打开url(点击运营活动标签)  */
    var url: String? = null
) {
}
