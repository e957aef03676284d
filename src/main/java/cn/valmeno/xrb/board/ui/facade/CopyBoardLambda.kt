/*
 * Copies a board through the remote API and reports the outcome through a listing's state and
 * data. LOADING is posted first, then the blocking HTTP call runs in runInBackground and its
 * response is unwrapped to a Kanban or turned into a DataException. On success the database
 * service converts the Kanban, a BoardEntry is posted on the event bus, then LOADED and the data
 * are posted. Any failure posts an error state instead.
 */
package cn.valmeno.xrb.board.ui.facade

import cn.valmeno.xrb.base.sdk.exception.DataException
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.MutableDataListing
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.service.model.checkError
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.board.sdk.event.BoardEntry
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import im.valmeno.xrb.http.BaseRes
import im.valmeno.xrb.http.kanban.KanbanCopyQ
import im.valmeno.xrb.http.kanban.model.Kanban

@Suppress("NOTHING_TO_INLINE")
internal suspend inline fun BoardDetailFacade.copyBoardLambda(
    listing: MutableDataListing<BoardDTO>,
    boardId: String,
    position: Long
) {
    listing.state.postValue(State.LOADING)
    runInBackground {
        val result = runCatching {
            // The request takes the facade's own boardId as kanbanId, the boardId parameter as
            // name and position as color.
            val baseRes: BaseRes<Kanban>? = boardApi.copyKanban(
                KanbanCopyQ(
                    kanbanId = this@copyBoardLambda.boardId,
                    name = boardId,
                    color = position
                )
            ).execute()
                .body()
            if (baseRes != null) {
                // A null from checkError fails the copy just as a missing response body does.
                baseRes.checkError() ?: throw DataException("Data is null.")
            } else {
                throw DataException("Response Body is null.")
            }
        }
        result.onSuccess { kanban ->
            val data = dbOperationService.convertKanban(kanban)!!
            ServiceRouter.getService(serviceToken, EventBusService::class.java).post(
                BoardEntry(data)
            )
            listing.state.postValue(State.LOADED)
            listing.data.postValue(data)
        }
        result.onFailure {
            listing.state.postValue(State.error(it))
        }
    }
}
