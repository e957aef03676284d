/*
 * Renames a kanban group on the server, then updates the stored copy and publishes the renamed
 * group as an event and as the listing's result. LOADING is posted first and the request runs in
 * runInBackground. checkError unwraps the body, and a null body or null data is thrown as
 * DataException.
 */
package cn.valmeno.xrb.board.ui.facade

import cn.valmeno.xrb.base.sdk.exception.DataException
import cn.valmeno.xrb.base.service.model.MutableDataListing
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.service.model.checkError
import cn.valmeno.xrb.board.sdk.event.KanbanGroupEvent
import cn.valmeno.xrb.board.sdk.model.KanbanGroupDTO
import cn.valmeno.xrb.board.service.model.toKanbanGroupDTO
import im.valmeno.xrb.http.kanban.GroupRenameQ
import im.valmeno.xrb.http.kanban.model.GroupInfo
import im.valmeno.xrb.msg.mo.user.CMD_GROUP_RENAME

internal suspend fun BoardGroupFacade.editKanbanGroupTask(
    listing: MutableDataListing<KanbanGroupDTO>,
    id: String,
    name: String
) {
    listing.state.postValue(State.LOADING)
    runInBackground {
        var data: GroupInfo? = null
        var throwable: Throwable? = null
        try {
            val resp = mApi
                .renameGroup(GroupRenameQ(id, name))
                .execute()
                .body()  // 获取接口响应
                ?: throw DataException("Response Body is null.")

            data = resp.checkError() ?: throw DataException("Data is null.")
        } catch (t: Throwable) {
            throwable = t
        }

        // Unlike creation, the event goes out before the listing result, so other listeners may
        // see the new name before the page that asked for it does.
        data?.let {
            mBoardDBService.updateGroupInfo(it)
            eventBusService.post(KanbanGroupEvent(CMD_GROUP_RENAME, it.toKanbanGroupDTO()))
            listing.data.postValue(it.toKanbanGroupDTO())
            listing.state.postValue(State.LOADED)
        } ?: let {
            throwable?.let {
                listing.state.postValue(State.error(it))
            }
        }
    }
}
