/*
 * Creates a kanban group on the server and mirrors it locally, reporting progress through the
 * caller's listing. LOADING is posted on the calling coroutine. The request, the local save, the
 * result, the event and LOADED then run inside runInBackground. A failed request or a failed
 * unwrap ends in an error state instead.
 */
package cn.valmeno.xrb.board.ui.facade

import cn.valmeno.xrb.base.sdk.exception.DataException
import cn.valmeno.xrb.base.service.model.MutableDataListing
import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.service.model.checkError
import cn.valmeno.xrb.board.sdk.event.KanbanGroupEvent
import cn.valmeno.xrb.board.sdk.model.KanbanGroupDTO
import cn.valmeno.xrb.board.service.model.toKanbanGroupDTO
import im.valmeno.xrb.http.kanban.GroupCreateQ
import im.valmeno.xrb.http.kanban.model.GroupInfo
import im.valmeno.xrb.msg.mo.user.CMD_GROUP_CREATE

internal suspend fun BoardGroupFacade.createKanbanGroupTask(
    listing: MutableDataListing<KanbanGroupDTO>,
    name: String,
    sort: Long
) {
    listing.state.postValue(State.LOADING)
    runInBackground {
        var data: GroupInfo? = null
        var throwable: Throwable? = null
        try {
            // The server receives sort minus 1024 * 1024, which is 1,048,576 computed as an Int
            // and widened to Long; for example, a sort of 2,000,000 is sent as 951,424.
            val resp = mApi
                .createGroup(GroupCreateQ(name, sort - 1024 * 1024))
                .execute()
                .body()  // 获取接口响应
                ?: throw DataException("Response Body is null.")

            data = resp.checkError() ?: throw DataException("Data is null.")
        } catch (t: Throwable) {
            throwable = t
        }

        data?.let {
            // The local group is stored before the result and the event are published; the result
            // comes first, so the page that created the group lists it before the event reaches it.
            mBoardDBService.saveGroupInfo(it)
            listing.data.postValue(it.toKanbanGroupDTO())
            eventBusService.post(KanbanGroupEvent(CMD_GROUP_CREATE, it.toKanbanGroupDTO()))
            listing.state.postValue(State.LOADED)
        } ?: let {
            throwable?.let {
                listing.state.postValue(State.error(it))
            }
        }
    }
}
