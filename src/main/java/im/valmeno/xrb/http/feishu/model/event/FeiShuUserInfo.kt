/*
 * Serializable user record with a name and open_id; a missing user_id deserializes as null.
 */
package im.valmeno.xrb.http.feishu.model.event

import kotlinx.serialization.Serializable

@Serializable
data class FeiShuUserInfo(val name:String,val open_id:String,val user_id:String?=null)
