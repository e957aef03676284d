/*
 * Holds one operation activity as a kotlinx-serializable record, with separate optional content
 * for pc and mobile.
 */
package im.valmeno.xrb.http.operation.model

import im.valmeno.xrb.http.user.model.Push
import kotlinx.serialization.Serializable

/**
 * gmtStart and gmtEnd fall back to 0, and name to a fixed placeholder, when not supplied.
 */
@Serializable
data class OperationActivity(
    var id: String,
    var name: String = "未命名",
    var gmtStart: Long = 0,
    var gmtEnd: Long = 0,
    var push: Push?,
    var userType: List<UserType>?,
    var custom: List<String>?,
    var state: Long,
    var pc: OperationActivityContent?,
    var mobile: OperationActivityContent?
)
