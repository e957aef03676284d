/*
 * Serializable request holding a mutable wxUnionId, with constants naming the user/unbind/wx path
 * and PUT method.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class UserUnbindWxQ(
    var wxUnionId:String
){
    companion object{
        const val URL = "user/unbind/wx"
        const val METHOD= "PUT"
    }
}
