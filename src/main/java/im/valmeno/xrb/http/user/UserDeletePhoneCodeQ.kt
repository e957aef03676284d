/*
 * Fieldless serializable request whose companion constants give POST and the
 * user/delete/phone/code path.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
class UserDeletePhoneCodeQ {
    companion object {
        const val METHOD = "POST"
        const val URL = "user/delete/phone/code"
    }
}
