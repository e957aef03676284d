/*
 * Defines the serializable record of one user operation on a kanban board, card or related
 * feature, plus the integer codes its operation field takes. An instance carries the actor, the
 * board, an optional card, one code from the companion object and a list of string arguments with
 * a creation time. Codes are plain Int constants, not an enum, so any integer can be stored and
 * read back.
 */
package im.valmeno.xrb.http.kanban.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization treats each one as optional when
 * decoding, and a payload with missing keys still builds an instance.
 */
@Serializable
data class Activity(
    val id: String = "",
    var accountId: String = "",
    var kanbanId: String = "",
    var cardId: String? = null,
    var operation: Int = -1,
    var param: List<String> = listOf(),
    var gmtCreate: Long = 0L
){
    /**
     * All codes are const val, so the compiler inlines them at each call site. Changing a number
     * means recompiling every user and changes how already stored operation values are read.
     * Checked across the whole companion, no two constants share a value.
     */
    companion object {
        /**
         * 看板
         */
        const val KANBAN_EXCEL_EXPORT = 32
        const val OPR_KANBAN_ARCHIVE = 1

        const val OPR_KANBAN_UN_ARCHIVE = 2

        const val OPR_KANBAN_JOIN = 3
        const val OPR_KANBAN_LEVEL = 4

        const val OPR_KANBAN_CREATE = 5

        const val OPR_KANBAN_ENABLE_TEMPLATE = 6

        const val OPR_KANBAN_DELETE = 7

        const val OPR_KANBAN_COPY = 8

        const val OPR_KANBAN_UPDATE_NAME = 9

        const val OPR_KANBAN_UPDATE_DESC = 10

        /**
         * 面板
         */
        const val OPR_AISLE_RENAME = 11

        const val OPR_AISLE_CREATE = 12

        const val OPR_AISLE_COPY = 13

        const val OPR_AISLE_UPDATE_POSITION = 14

        const val OPR_AISLE_ARCHIVE = 15

        const val OPR_AISLE_UN_ARCHIVE = 16

        const val OPR_AISLE_DELETE = 17

        /**
         * 卡片
         */
        const val OPR_CARD_DELETE = 18

        const val OPR_KANBAN_JOIN_BY_LINK = 19

        const val OPR_KANBAN_BLOCKADE = 20

        const val OPR_KANBAN_DELETE_LABEL = 21

        const val OPR_KANBAN_CREATE_LABEL = 22

        const val OPR_KANBAN_IMPORT = 23

        /**
         * 通过飞书链接加入看板
         */
        const val OPR_KANBAN_JOIN_BY_FEISHU_LINK = 24

        const val OPR_KANBAN_MEMBER_ROLE_ADMIN = 25

        const val OPR_KANBAN_MEMBER_ROLE_MEMBER = 26

        const val OPR_KANBAN_MEMBER_ROLE_OBSERVER = 27

        const val OPR_KANBAN_OPEN_SHARE = 28

        const val OPR_KANBAN_CLOSE_SHARE = 29

        const val OPR_KANBAN_OPEN_PROTECTION = 30

        const val OPR_KANBAN_CLOSE_PROTECTION = 31
        const val OPR_KANBAN_EDITOR_LABEL = 33
        const val OPR_KANBAN_RESTORE_FROM_TRASH = 34

    /**
     * 卡片
     */
        const val OPR_CARD_CREATE = 101
        const val OPR_CARD_UPDATE_POSITION = 102
        const val OPR_CARD_SET_GMT_DEADLINE = 103
        const val OPR_CARD_UPDATE_GMT_DEADLINE = 104
        const val OPR_CARD_REMOVE_GMT_DEADLINE = 105
        const val OPR_CARD_STATUS_COMPLETE = 106
        const val OPR_CARD_STATUS_UN_COMPLETE = 107
        const val OPR_CARD_ARCHIVE = 108
        const val OPR_CARD_UN_ARCHIVE = 109
        const val OPR_CARD_ADD_COMMENT = 110
        const val OPR_CARD_COPY_CREATE = 111
        const val OPR_CARD_CREATE_ON_COMPLETE = 112
        const val OPR_CARD_SET_REPEAT = 113


    /**
     * 卡片标签
     */
        const val OPR_CARD_ADD_LABEL = 205

        const val OPR_CARD_REMOVE_LABEL= 206

    /**
     * 卡片成员
     */
        const val OPR_CARD_ADD_MEMBER = 207

        const val OPR_CARD_MEMBER_JOIN = 208

        const val OPR_CARD_MEMBER_LEVEL = 209

        const val OPR_CARD_REMOVE_MEMBER = 210
    /**
     * 卡片检查项
     */
        const val OPR_CHECK_CREATE = 211

        const val OPR_CHECK_DELETE = 212

        const val OPR_CHECK_UPDATE_COMPLETE = 213

        const val OPR_CHECK_UPDATE_UN_COMPLETE = 214

    const val OPR_TODO_CREATE = 215
    const val OPR_TODO_DELETE = 216
    const val OPR_NOTICE_DEADLINE = 217

    /**
     * The 2xx card codes are grouped by topic, not by number. For example, 201 and 204 are
     * declared here, while 202 and 203 are further down. To find a code, search by value rather
     * than by position.
     */
    const val OPR_CARD_UPDATE_NAME = 201
    const val OPR_CARD_UPDATE_DESC = 204
    const val OPR_CARD_ADD_CARD_RELATION = 224
    const val OPR_CARD_ADD_KANBAN_RELATION = 225
    const val OPR_CARD_REMOVE_CARD_RELATION = 226
    const val OPR_CARD_REMOVE_KANBAN_RELATION = 227
    const val OPR_CARD_SET_CHECK_ITEM_MEMBER = 228
    const val OPR_CARD_REMOVE_CHECK_ITEM_MEMBER = 229
    const val OPR_CARD_SET_CHECK_ITEM_GMT = 230
    const val OPR_CARD_REMOVE_CHECK_ITEM_GMT = 231

    const val OPR_CARD_UPDATE_CHECK_ITEM_GMT = 232
    const val OPR_CARD_CHECK_ITEM_NOTICE_DEADLINE = 233

    /**
     * 卡片附件
     */
        const val OPR_CARD_ATTACHMENT_CREATE = 202

        const val OPR_CARD_ATTACHMENT_DELETE = 203

    /**
     * 评论
     */
        const val OPR_CARD_COMMENT_CREATE = 220

        const val OPR_CARD_COMMENT_AT_CREATE = 221

    const val OPR_CARD_CREATE_IMPORT = 222

    const val OPR_CARD_COPY_CREATE_2 = 223

    /**
     * The 3000 to 3002 block holds share and invite link codes that sit outside every other range.
     */
    const val OPR_DINGTALK_KANBAN_SHARE_LINK = 3000
    const val OPR_DINGTALK_CARD_SHARE_LINK = 3001
    const val OPR_DINGTALK_APP_INVITE_LINK = 3002

    const val OPR_CARD_JOIN_BY_INVITE= 218

    /**
     * 卡片重复任务
     */
    const val OPR_CARD_REPEAT_CREATE_ON_COMPLETE = 234


    /**
     * Codes 1000 to 1013 continue in steps of one, with 2005 declared among them.
     */
    const val OPR_KANBAN_GROUP_CREATE = 1000

    const val OPR_KANBAN_GROUP_DELETE = 1001

    const val OPR_KANBAN_GROUP_RENAME = 1002

    const val OPR_KANBAN_GROUP_ADD_KANBAN = 1003

    const val OPR_KANBAN_GROUP_DELETE_KANBAN = 1004

    const val OPR_FEISHU_CHAT_ADD_BOT = 1005

    const val OPR_FEISHU_CHAT_BIND_KANBAN = 1006

    const val OPR_FEISHU_CHAT_CREATE_CARD = 1007

    const val OPR_FEISHU_DOC_CREATE = 1008


    /**
     * Numerically this belongs with the 2001 to 2004 block declared further down, not with the
     * 1000 to 1013 codes around it.
     */
    const val OPR_FEISHU_CARD_SET_REPEAT = 2005
    const val OPR_GROUP_KANBAN_DRAG = 1009

    const val OPR_STAR_KANBAN_DRAG = 1010

    const val OPR_FEISHU_CHAT_SET_MEMBER = 1011

    const val OPR_FEISHU_CHAT_FIND_TIME = 1012
    const val OPR_LOGIN_TYPE = 1013


    const val OPR_FEISHU_DOC_RELATE_ON = 2003

    const val OPR_FEISHU_DOC_RELATE_OFF = 2004

    const val OPR_FEISHU_SUBSCRIBE_DAILYPAPER = 2001

    const val OPR_FEISHU_UNSUBSCRIBE_DAILYPAPER = 2002
    /**
     * 企业活跃
     */
    const val OPR_ACTIVE_REGISTER = 292
    const val OPR_PASSIVE_REGISTER = 293
    const val OPR_COMPLETE_ALL_TASK = 294
    const val OPR_NEWBIE_CREATE_KANBAN = 295
    const val OPR_NEWBIE_CREATE_CARD = 296
    const val OPR_NEWBIE_CARD_DRAG = 297
    const val OPR_NEWBIE_INVITE = 298
    const val OPR_NOTICE_ACTIVITY = 301
    }
}
