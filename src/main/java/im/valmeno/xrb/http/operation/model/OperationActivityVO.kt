/*
 * Serializable data class holding one operation activity's id, name, start and end values, state,
 * optional lists, popup flag, push settings and page and banner setups.
 */
package im.valmeno.xrb.http.operation.model

import im.valmeno.xrb.http.user.model.Push
import kotlinx.serialization.Serializable

/**
 * Decoding may omit name, gmtStart and gmtEnd because they have defaults, but every other property
 * has none and must be present in the input.
 */
@Serializable
data class OperationActivityVO(
    var id: String,
    var name: String = "未命名",
    var gmtStart: Long = 0,
    var gmtEnd: Long = 0,
    val notice: List<String>?,
    var state: Long,
    val userType: List<UserType>?,
    val custom: List<String>?,
    val pop: Boolean,
    val push: Push?,
    //页面配置
    val pageSetup: OperationActivitySetup?,
    val bannerSetup: OperationActivitySetup?,
)
