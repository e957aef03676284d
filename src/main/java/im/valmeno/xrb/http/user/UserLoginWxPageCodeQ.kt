/*
 * Serializable request body sending kbCode and a device id, paired with its endpoint path and HTTP
 * verb constants.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class UserLoginWxPageCodeQ(
    var kbCode: String,
    var deviceId: String
){
    companion object{
        const val URL = "user/login/wx/page/code"
        const val METHOD = "POST"
    }
}
