package cn.valmeno.xrb.board.service.api

import im.valmeno.xrb.http.BaseRes
import im.valmeno.xrb.http.kanban.GroupListR
import im.valmeno.xrb.http.kanban.KanbanRecycleBinR
import im.valmeno.xrb.http.kanban.KanbanSyncCardR
import im.valmeno.xrb.http.kanban.KanbanSyncR

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * 看板相关的api接口
 */
interface KanbanSyncApi {
    /**
     * 看版同步
     */
    @GET("kanban/sync/v2")
    fun syncKanbans(@Query("gmtModify") gmtModify: Long): Call<BaseRes<KanbanSyncR>>

    /**
     * 卡片同步
     */
    @GET("card/sync")
    fun syncCards(@Query("gmtModify") gmtModify: Long): Call<BaseRes<KanbanSyncCardR>>

    /**
     * 同步单个看板卡片
     */
    @GET("kanban/sync/card")
    fun syncKanbanCardsV1(@Query("kanbanId") kanbanId: String, @Query("gmtModify") gmtModify: Long): Call<BaseRes<KanbanSyncCardR>>

    /**
     * 查询回收站看板
     */
    @GET("kanban/recycle/bin")
    fun listRecycleBin(@Query("gmtRecycleBin") gmtRecycleBin: Long): Call<BaseRes<KanbanRecycleBinR>>

    /**
     * 同步看板分组
     */
    @GET("kanban/group/list")
    fun listKanbanGroups(): Call<BaseRes<GroupListR>>
}
