/*
 * Serializable PUT body for a password change, pairing the new password with a required ticket
 * string.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class UserUpdatePasswordQ(val ticket:String,val password:String){
    companion object{
        const val METHOD ="PUT"
        const val URL = "user/update/password"
    }
}
