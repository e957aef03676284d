package cn.valmeno.xrb.board.service.api

import im.valmeno.xrb.http.BaseRes
import im.valmeno.xrb.http.file.FilePreviewUrlR
import im.valmeno.xrb.http.kanban.BatchKanbanCardInfoQ
import im.valmeno.xrb.http.kanban.BatchKanbanCardInfoR
import im.valmeno.xrb.http.kanban.CardCommentCreateQ
import im.valmeno.xrb.http.kanban.CardCommentListR
import im.valmeno.xrb.http.kanban.CardCommentRemoveQ
import im.valmeno.xrb.http.kanban.CardCopyQ
import im.valmeno.xrb.http.kanban.CardInterconnectionQ
import im.valmeno.xrb.http.kanban.CardSearchR
import im.valmeno.xrb.http.kanban.KanbanActivityListR
import im.valmeno.xrb.http.kanban.KanbanAisleCopyQ
import im.valmeno.xrb.http.kanban.KanbanAisleCopyR
import im.valmeno.xrb.http.kanban.KanbanClassicListR
import im.valmeno.xrb.http.kanban.KanbanCopyQ
import im.valmeno.xrb.http.kanban.KanbanCreateQ
import im.valmeno.xrb.http.kanban.KanbanInviteSmsQ
import im.valmeno.xrb.http.kanban.KanbanInviteUrlR
import im.valmeno.xrb.http.kanban.KanbanMemberRoleUpdateQ
import im.valmeno.xrb.http.kanban.KanbanProtectionUpdateQ
import im.valmeno.xrb.http.kanban.KanbanSyncCardR
import im.valmeno.xrb.http.kanban.KanbanTemplateCopyQ
import im.valmeno.xrb.http.kanban.LinkParserQ
import im.valmeno.xrb.http.kanban.LinkParserR
import im.valmeno.xrb.http.kanban.RecentKanbanR
import im.valmeno.xrb.http.kanban.model.Card
import im.valmeno.xrb.http.kanban.model.CardComment
import im.valmeno.xrb.http.kanban.model.Kanban
import im.valmeno.xrb.http.kanban.model.KanbanTemplate
import im.valmeno.xrb.http.user.KanbanMemberAddHistoryR
import im.valmeno.xrb.http.user.UserSearchR
import im.valmeno.xrb.http.user.UserUsedInfoR

import io.reactivex.Flowable
import io.reactivex.Observable

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * 看板相关的api接口
 */
interface KanbanApi {
    /**
     * 获取最近访问的看板信息
     */
    @GET("kanban/recent")
    fun listRecentKanbans(): Call<BaseRes<RecentKanbanR>>

    /**
     * 根据id查询看板
     */
    @GET("kanban/v2")
    fun getKanban(@Query("id") id: String): Call<BaseRes<Kanban>>

    /**
     * 创建看板
     */
    @POST("kanban")
    fun createKanban(@Body body: KanbanCreateQ): Flowable<BaseRes<Kanban>>

    /**
     * 查询用户信息
     */
    @GET("user/used/info")
    fun getUsedUserInfo(): Call<BaseRes<UserUsedInfoR>>

    /**
     * 批量获取看板和卡片信息
     */
    @POST("batch/mix/info")
    fun getBatchCardInfo(@Body body: BatchKanbanCardInfoQ): Call<BaseRes<BatchKanbanCardInfoR>>

    /**
     * 解析链接
     */
    @POST("link/parser")
    fun parseLink(@Body body: LinkParserQ): Call<BaseRes<LinkParserR>>

    /**
     * 复制卡片
     */
    @POST("card/copy")
    fun copyCard(@Body body: CardCopyQ): Call<BaseRes<Card>>

    /**
     * 搜索v2
     */
    @GET("kanban/card/search/v2")
    fun searchCards(
        @Query("keyword") keyword: String, @Query("pageSize") pageSize: Int, @Query("lastCardId") lastCardId: String
    ): Call<BaseRes<CardSearchR>>

    /**
     * 卡片引用
     */
    @POST("card/interconnection")
    fun interconnectCard(@Body body: CardInterconnectionQ): Call<BaseRes<Any?>>

    /**
     * 根据看板id和时间戳同步卡片数据
     */
    @GET("kanban/sync/card")
    fun syncKanbanCards(@Query("kanbanId") kanbanId: String, @Query("gmtModify") gmtModify: Long): Call<BaseRes<KanbanSyncCardR>>

    /**
     * 复制看板
     */
    @POST("kanban/copy")
    fun copyKanban(@Body body: KanbanCopyQ): Call<BaseRes<Kanban>>

    /**
     * 复制泳道
     */
    @POST("kanban/aisle/copy")
    fun copyKanbanAisle(@Body body: KanbanAisleCopyQ): Call<BaseRes<KanbanAisleCopyR>>

    /**
     * 获得文件预览的URL
     */
    @GET("file/preview/url")
    fun getFilePreviewUrl(@Query("cardId") cardId: String, @Query("fileKey") filePath: String): Call<BaseRes<FilePreviewUrlR>>

    /**
     * 获取看板模板详情信息
     */
    @GET("kanban/template/preview")
    fun getKanbanTemplatePreview(@Query("templateId") templateId: String): Flowable<BaseRes<KanbanTemplate>>

    /**
     * 复制模板创建看板
     */
    @POST("kanban/template/copy")
    fun copyKanbanTemplate(@Body body: KanbanTemplateCopyQ): Flowable<BaseRes<Kanban>>

    /**
     * 更新看板限制
     */
    @PUT("kanban/protection")
    fun updateKanbanProtection(@Body body: KanbanProtectionUpdateQ): Call<BaseRes<Any?>>

    /**
     * 修改用户权限
     */
    @PUT("kanban/member/role")
    fun updateKanbanMemberRole(@Body body: KanbanMemberRoleUpdateQ): Call<BaseRes<Any?>>

    /**
     * 查询用户成员信息讯
     */
    @GET("user/search")
    fun searchUser(@Query("keyword") keyword: String): Flowable<BaseRes<UserSearchR>>

    /**
     * 发送卡片评论
     */
    @POST("card/comment")
    fun createCardComment(@Body body: CardCommentCreateQ): Observable<BaseRes<CardComment>>

    /**
     * 删除评论
     */
    @HTTP(hasBody = true, method = "DELETE", path = "card/comment")
    fun removeCardComment(@Body body: CardCommentRemoveQ): Observable<BaseRes<Any?>>

    /**
     * 查询用户成员信息讯
     */
    @GET("user/search")
    fun searchUserList(@Query("keyword") keyword: String): Observable<BaseRes<UserSearchR>>

    /**
     * 查询该用户添加的成员的历史记录
     */
    @GET("kanban/member/add/history")
    fun listKanbanMemberAddHistory(): Observable<BaseRes<KanbanMemberAddHistoryR>>

    /**
     * 获取看板邀请码
     */
    @GET("kanban/invite/url")
    fun getKanbanInviteUrl(@Query("kanbanId") kanbanId: String, @Query("role") role: String): Flowable<BaseRes<KanbanInviteUrlR>>

    /**
     * 发送短信邀请码
     */
    @POST("kanban/invite/sms")
    fun sendKanbanInviteSms(@Body body: KanbanInviteSmsQ): Flowable<BaseRes<Any>>

    /**
     * 获得单个卡片
     */
    @GET("card/v2")
    fun getCard(@Query("id") id: String): Call<BaseRes<Card>>

    /**
     * 查询看板卡片活动
     */
    @GET("kanban/activity/card/list")
    fun listCardActivities(
        @Query("kanbanId") kanbanId: String, @Query("cardId") cardId: String, @Query("direction") direction: Int, @Query("lastId") lastId: String
    ): Observable<BaseRes<KanbanActivityListR>>

    /**
     * 查询看板活动
     */
    @GET("kanban/activity/list")
    fun listKanbanActivities(@Query("kanbanId") kanbanId: String, @Query("direction") direction: Int, @Query("lastId") lastId: String): Observable<BaseRes<KanbanActivityListR>>

    /**
     * 查询卡片评论列表
     */
    @GET("card/comment/list")
    fun listCardComments(@Query("cardId") cardId: String, @Query("lastSort") lastSort: Long): Observable<BaseRes<CardCommentListR>>

    /**
     * 获得经典看板模版列表
     */
    @GET("kanban/templates/classic")
    fun listClassicKanbanTemplates(): Call<BaseRes<KanbanClassicListR>>
}
