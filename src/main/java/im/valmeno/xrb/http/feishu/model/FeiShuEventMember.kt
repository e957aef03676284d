/*
 * Serializable event member holding only an open_id, whose property name is its default serial
 * key.
 */
package im.valmeno.xrb.http.feishu.model

import kotlinx.serialization.Serializable

@Serializable
data class FeiShuEventMember(
    val open_id: String,
)
