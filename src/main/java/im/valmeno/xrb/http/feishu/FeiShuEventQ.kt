/*
 * Serializable model of an incoming Feishu push; event is marked Contextual, so decoding it needs
 * a serializer supplied through the format's serializers module.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Event request received from Feishu: URL verification or event callback.
 */
@Serializable
data class FeiShuEventQ(
    val ts: String? = null,
    val uuid: String? = null,
    val token: String,
    val type: String,

    val challenge: String? = null,

    @Contextual
    val event: Any? = null,
){
    companion object {
        /**
         * Route path, given without a leading slash.
         */
        const val URL = "feishu/event"
        const val TYPE_VERIFICATION = "url_verification"
        const val TYPE_CALLBACK = "event_callback"
    }
}
