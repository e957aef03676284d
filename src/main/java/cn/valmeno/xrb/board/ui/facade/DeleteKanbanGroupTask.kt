/*
 * Deletes a kanban group on the server. Only after the server accepts, it removes the local copy,
 * announces the deletion and returns the id through the listing. Transport errors, an empty body
 * and a non-zero code all reach the catch block and become an error state.
 */
package cn.valmeno.xrb.board.ui.facade

import cn.valmeno.xrb.base.sdk.exception.DataException
import cn.valmeno.xrb.base.service.exception.APIServerException
import cn.valmeno.xrb.base.service.model.MutableDataListing
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.board.sdk.event.KanbanGroupEvent
import cn.valmeno.xrb.board.sdk.model.KanbanGroupDTO
import im.valmeno.xrb.http.kanban.GroupDeleteQ
import im.valmeno.xrb.msg.mo.user.CMD_GROUP_DELETE

internal suspend fun BoardGroupFacade.deleteKanbanGroupTask(
    listing: MutableDataListing<String>,
    id: String
) {
    listing.state.postValue(State.LOADING)
    runInBackground {
        var success = false
        var throwable: Throwable? = null
        try {
            val resp = mApi
                .deleteGroup(GroupDeleteQ(id))
                .execute()
                .body()  // 获取接口响应
                ?: throw DataException("Response Body is null.")

            // A non-zero code means the server refused, and throwing sends it down the same error
            // path as a network failure.
            if (resp.code != 0) {
                throw APIServerException(resp)
            }

            success = true
        } catch (t: Throwable) {
            throwable = t
        }

        if (success) {
            mBoardDBService.deleteKanbanGroup(id)
            // The event's DTO holds the id and an empty name, so only its id identifies the group.
            eventBusService.post(KanbanGroupEvent(CMD_GROUP_DELETE, KanbanGroupDTO(
                id = id,
                name = "",
            )))
            listing.data.postValue(id)
            listing.state.postValue(State.LOADED)
        } else {
            throwable?.let {
                listing.state.postValue(State.error(it))
            }
        }
    }
}
