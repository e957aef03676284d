/*
 * Serializable page of CardComment results plus a hasMore flag; resultList is reassignable.
 */
package im.valmeno.xrb.http.kanban

import im.valmeno.xrb.http.kanban.model.CardComment
import kotlinx.serialization.Serializable

@Serializable
data class CardCommentListR(
    val hasMore: Boolean,
    var resultList: List<CardComment>
)
