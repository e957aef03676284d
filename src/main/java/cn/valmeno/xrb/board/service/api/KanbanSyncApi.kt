package cn.valmeno.xrb.board.service.api

import im.valmeno.xrb.http.BaseRes
import im.valmeno.xrb.http.kanban.GroupListR
import im.valmeno.xrb.http.kanban.KanbanRecycleBinR
import im.valmeno.xrb.http.kanban.KanbanSyncCardR
import im.valmeno.xrb.http.kanban.KanbanSyncR

import retrofit2.b
import retrofit2.v.e_2
import retrofit2.v.q

/**
 * 看板相关的api接口
 */
interface KanbanSyncApi {
    /**
     * 看版同步
     */
    @e_2("kanban/sync/v2")
    fun syncKanbans(@q("gmtModify") gmtModify: Long): b<BaseRes<KanbanSyncR>>

    /**
     * 卡片同步
     */
    @e_2("card/sync")
    fun syncCards(@q("gmtModify") gmtModify: Long): b<BaseRes<KanbanSyncCardR>>

    /**
     * 同步单个看板卡片
     */
    @e_2("kanban/sync/card")
    fun syncKanbanCardsV1(@q("kanbanId") kanbanId: String, @q("gmtModify") gmtModify: Long): b<BaseRes<KanbanSyncCardR>>

    /**
     * 查询回收站看板
     */
    @e_2("kanban/recycle/bin")
    fun listRecycleBin(@q("gmtRecycleBin") gmtRecycleBin: Long): b<BaseRes<KanbanRecycleBinR>>

    /**
     * 同步看板分组
     */
    @e_2("kanban/group/list")
    fun listKanbanGroups(): b<BaseRes<GroupListR>>
}
