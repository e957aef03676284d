/*
 * Serializable page of strings with a hasMore flag; lastId defaults to null if absent.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class UserPrimitiveListR(
    val resultList:List<String>,
    val lastId:String?= null,
    val hasMore:Boolean
)
