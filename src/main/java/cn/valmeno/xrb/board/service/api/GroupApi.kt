package cn.valmeno.xrb.board.service.api

import im.valmeno.xrb.http.BaseRes
import im.valmeno.xrb.http.kanban.GroupCreateQ
import im.valmeno.xrb.http.kanban.GroupDeleteQ
import im.valmeno.xrb.http.kanban.GroupRenameQ
import im.valmeno.xrb.http.kanban.model.GroupInfo

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT

/**
 * 分组相关的api接口
 */
interface GroupApi {
    /**
     * 创建分组
     */
    @POST("kanban/group")
    fun createGroup(@Body body: GroupCreateQ): Call<BaseRes<GroupInfo>>


    /**
     * 重命名分组
     */
    @PUT("kanban/group/name")
    fun renameGroup(@Body body: GroupRenameQ): Call<BaseRes<GroupInfo>>

    /**
     *删除分组
     */
    @HTTP(hasBody = true, method = "DELETE", path = "kanban/group")
    fun deleteGroup(@Body body: GroupDeleteQ): Call<BaseRes<Any?>>
}
