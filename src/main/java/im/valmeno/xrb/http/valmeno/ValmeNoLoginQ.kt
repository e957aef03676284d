/*
 * Serializable request body for a POST login, carrying a code and device id together with its
 * endpoint path.
 */
package im.valmeno.xrb.http.valmeno

import kotlinx.serialization.Serializable

@Serializable
data class ValmeNoLoginQ(val code: String, val deviceId: String){
    companion object{
        const val URL="valmeNo/login"
        const val METHOD = "POST"
    }
}
