/*
 * Serializable wrapper holding one message text; kotlinx.serialization uses the property name as
 * its key.
 */
package im.valmeno.xrb.http.dingtalk

import kotlinx.serialization.Serializable

@Serializable
data class AtTextMessage(
    val content: String,
)
