/*
 * Serializable subscribe request body carrying a single CHALLENGE string, with its endpoint path.
 */
package im.valmeno.xrb.http.valmeno

import kotlinx.serialization.Serializable

@Serializable
data class ValmeNoSubscribeQ(val CHALLENGE: String) {
    companion object {
        const val URL = "valmeno/subscribe"
    }
}
