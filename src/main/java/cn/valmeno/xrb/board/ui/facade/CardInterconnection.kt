/*
 * Sends a request linking the current card to a task, off the main thread, and reports success or
 * failure through the given listing's state.
 */
package cn.valmeno.xrb.board.ui.facade

import cn.valmeno.xrb.base.sdk.exception.DataException
import cn.valmeno.xrb.base.service.model.MutableDataListing
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.service.model.checkError
import im.valmeno.xrb.http.kanban.CardInterconnectionQ

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CardDetailFacadeV2.cardInterconnection(
    listing: MutableDataListing<CardInterconnectionQ>,
    spaceId: String,
    boardId: String,
    taskId: Long
) {
    withContext(Dispatchers.IO) {
        val productType = "card"
        val cardName = complexCardVO?.name ?: ""
        val query = CardInterconnectionQ(
            spaceId,
            boardId,
            cardId(),
            productType,
            cardName,
            taskId
        )
        runCatching {
            val body = cardApi.interconnectCard(query).execute().body()
            // A null body throws here, so it fails the same way as any exception from the call or
            // checkError does, and an error state is posted.
            body?.checkError() ?: throw DataException("Response Body is null.")
        }.onSuccess {
            listing.state.postValue(State.LOADED)
            // On success, the listing's data is the query that was sent, not anything read from
            // the response.
            listing.data.postValue(query)
        }.onFailure {
            listing.state.postValue(State.error(it))
        }
    }
}
