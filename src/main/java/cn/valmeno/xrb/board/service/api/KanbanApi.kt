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

import io.reactivex.c
import io.reactivex.i

import retrofit2.b
import retrofit2.v.a_2
import retrofit2.v.e_2
import retrofit2.v.g_2
import retrofit2.v.l
import retrofit2.v.m
import retrofit2.v.q

/**
 * 看板相关的api接口
 */
interface KanbanApi {
    /**
     * 获取最近访问的看板信息
     */
    @e_2("kanban/recent")
    fun listRecentKanbans(): b<BaseRes<RecentKanbanR>>

    /**
     * 根据id查询看板
     */
    @e_2("kanban/v2")
    fun getKanban(@q("id") id: String): b<BaseRes<Kanban>>

    /**
     * 创建看板
     */
    @l("kanban")
    fun createKanban(@a_2 body: KanbanCreateQ): c<BaseRes<Kanban>>

    /**
     * 查询用户信息
     */
    @e_2("user/used/info")
    fun getUsedUserInfo(): b<BaseRes<UserUsedInfoR>>

    /**
     * 批量获取看板和卡片信息
     */
    @l("batch/mix/info")
    fun getBatchCardInfo(@a_2 body: BatchKanbanCardInfoQ): b<BaseRes<BatchKanbanCardInfoR>>

    /**
     * 解析链接
     */
    @l("link/parser")
    fun parseLink(@a_2 body: LinkParserQ): b<BaseRes<LinkParserR>>

    /**
     * 复制卡片
     */
    @l("card/copy")
    fun copyCard(@a_2 body: CardCopyQ): b<BaseRes<Card>>

    /**
     * 搜索v2
     */
    @e_2("kanban/card/search/v2")
    fun searchCards(
        @q("keyword") keyword: String, @q("pageSize") pageSize: Int, @q("lastCardId") lastCardId: String
    ): b<BaseRes<CardSearchR>>

    /**
     * 卡片引用
     */
    @l("card/interconnection")
    fun interconnectCard(@a_2 body: CardInterconnectionQ): b<BaseRes<Any?>>

    /**
     * 根据看板id和时间戳同步卡片数据
     */
    @e_2("kanban/sync/card")
    fun syncKanbanCards(@q("kanbanId") kanbanId: String, @q("gmtModify") gmtModify: Long): b<BaseRes<KanbanSyncCardR>>

    /**
     * 复制看板
     */
    @l("kanban/copy")
    fun copyKanban(@a_2 body: KanbanCopyQ): b<BaseRes<Kanban>>

    /**
     * 复制泳道
     */
    @l("kanban/aisle/copy")
    fun copyKanbanAisle(@a_2 body: KanbanAisleCopyQ): b<BaseRes<KanbanAisleCopyR>>

    /**
     * 获得文件预览的URL
     */
    @e_2("file/preview/url")
    fun getFilePreviewUrl(@q("cardId") cardId: String, @q("fileKey") filePath: String): b<BaseRes<FilePreviewUrlR>>

    /**
     * 获取看板模板详情信息
     */
    @e_2("kanban/template/preview")
    fun getKanbanTemplatePreview(@q("templateId") templateId: String): c<BaseRes<KanbanTemplate>>

    /**
     * 复制模板创建看板
     */
    @l("kanban/template/copy")
    fun copyKanbanTemplate(@a_2 body: KanbanTemplateCopyQ): c<BaseRes<Kanban>>

    /**
     * 更新看板限制
     */
    @m("kanban/protection")
    fun updateKanbanProtection(@a_2 body: KanbanProtectionUpdateQ): b<BaseRes<Any?>>

    /**
     * 修改用户权限
     */
    @m("kanban/member/role")
    fun updateKanbanMemberRole(@a_2 body: KanbanMemberRoleUpdateQ): b<BaseRes<Any?>>

    /**
     * 查询用户成员信息讯
     */
    @e_2("user/search")
    fun searchUser(@q("keyword") keyword: String): c<BaseRes<UserSearchR>>

    /**
     * 发送卡片评论
     */
    @l("card/comment")
    fun createCardComment(@a_2 body: CardCommentCreateQ): i<BaseRes<CardComment>>

    /**
     * 删除评论
     */
    @g_2(hasBody = true, method = "DELETE", path = "card/comment")
    fun removeCardComment(@a_2 body: CardCommentRemoveQ): i<BaseRes<Any?>>

    /**
     * 查询用户成员信息讯
     */
    @e_2("user/search")
    fun searchUserList(@q("keyword") keyword: String): i<BaseRes<UserSearchR>>

    /**
     * 查询该用户添加的成员的历史记录
     */
    @e_2("kanban/member/add/history")
    fun listKanbanMemberAddHistory(): i<BaseRes<KanbanMemberAddHistoryR>>

    /**
     * 获取看板邀请码
     */
    @e_2("kanban/invite/url")
    fun getKanbanInviteUrl(@q("kanbanId") kanbanId: String, @q("role") role: String): c<BaseRes<KanbanInviteUrlR>>

    /**
     * 发送短信邀请码
     */
    @l("kanban/invite/sms")
    fun sendKanbanInviteSms(@a_2 body: KanbanInviteSmsQ): c<BaseRes<Any>>

    /**
     * 获得单个卡片
     */
    @e_2("card/v2")
    fun getCard(@q("id") id: String): b<BaseRes<Card>>

    /**
     * 查询看板卡片活动
     */
    @e_2("kanban/activity/card/list")
    fun listCardActivities(
        @q("kanbanId") kanbanId: String, @q("cardId") cardId: String, @q("direction") direction: Int, @q("lastId") lastId: String
    ): i<BaseRes<KanbanActivityListR>>

    /**
     * 查询看板活动
     */
    @e_2("kanban/activity/list")
    fun listKanbanActivities(@q("kanbanId") kanbanId: String, @q("direction") direction: Int, @q("lastId") lastId: String): i<BaseRes<KanbanActivityListR>>

    /**
     * 查询卡片评论列表
     */
    @e_2("card/comment/list")
    fun listCardComments(@q("cardId") cardId: String, @q("lastSort") lastSort: Long): i<BaseRes<CardCommentListR>>

    /**
     * 获得经典看板模版列表
     */
    @e_2("kanban/templates/classic")
    fun listClassicKanbanTemplates(): b<BaseRes<KanbanClassicListR>>
}
