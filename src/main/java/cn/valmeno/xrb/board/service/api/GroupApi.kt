package cn.valmeno.xrb.board.service.api

import im.valmeno.xrb.http.BaseRes
import im.valmeno.xrb.http.kanban.GroupCreateQ
import im.valmeno.xrb.http.kanban.GroupDeleteQ
import im.valmeno.xrb.http.kanban.GroupRenameQ
import im.valmeno.xrb.http.kanban.model.GroupInfo

import retrofit2.b
import retrofit2.v.a_2
import retrofit2.v.g_2
import retrofit2.v.l
import retrofit2.v.m

/**
 * 分组相关的api接口
 */
interface GroupApi {
    /**
     * 创建分组
     */
    @l("kanban/group")
    fun createGroup(@a_2 body: GroupCreateQ): b<BaseRes<GroupInfo>>


    /**
     * 重命名分组
     */
    @m("kanban/group/name")
    fun renameGroup(@a_2 body: GroupRenameQ): b<BaseRes<GroupInfo>>

    /**
     *删除分组
     */
    @g_2(hasBody = true, method = "DELETE", path = "kanban/group")
    fun deleteGroup(@a_2 body: GroupDeleteQ): b<BaseRes<Any?>>
}
