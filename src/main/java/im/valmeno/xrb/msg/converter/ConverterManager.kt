/*
 * Maps each integer command code to the kotlinx.serialization serializer of its message body and
 * to a protocol version, and uses those tables to turn JSON text into message objects and back.
 * Both tables are filled once in the companion's init block and are only read afterwards. Decoding
 * takes the cmd from the caller or reads it from the JSON's top-level "cmd" field, looks up the
 * body serializer and wraps it in the MessageDTO serializer, so the envelope and its typed body
 * are decoded together. Encoding reads cmd from the message itself, and getVersion answers from
 * the second table. An unknown cmd makes the serializer lookup throw an Exception and the version
 * lookup throw an Error.
 */
package im.valmeno.xrb.msg.converter

import im.valmeno.xrb.TheJsonUtil
import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.MessageDTO
import im.valmeno.xrb.msg.mo.MessageMO
import im.valmeno.xrb.msg.mo.card.KBCardReplayUpdateMO
import im.valmeno.xrb.msg.mo.kanban.CMD_GROUP_KANBAN_MOVE_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_ARCHIVED_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_BLOCKADE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_CREATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_DESC_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_LABEL_CREATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_LABEL_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_LABEL_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_MEMBER_ADD
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_MEMBER_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_MEMBER_ROLE_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_MEMBER_STATUS
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_OWNER_TRANS
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_PROTECTION_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_RECENT_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_RESTORE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_SHARE_ENABLE_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_SYNC
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_THEME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_TRASH_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_ACTIVITY_CARD_CREATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_ACTIVITY_KANBAN_CREATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_AISLE_ARCHIVED_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_AISLE_CREATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_AISLE_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_AISLE_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_AISLE_POSITION_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_AISLE_POSITION_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ARCHIVED_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ATTACHMENT_ADD
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ATTACHMENT_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ATTACHMENT_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_COMMENT_COUNT_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_COVER_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_CREATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_DEADLINE_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_DESC_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_LABEL_ADD
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_LABEL_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_MEMBER_ADD
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_MEMBER_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_POSITION_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_RELATION
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_REMIND_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_REMOVE_RELATION
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_REPEAT_METHOD_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_STATUS_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_SYNC
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CHECK_CREATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CHECK_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CHECK_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CHECK_POSITION_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CHECK_STATUS_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_TODO_CREATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_TODO_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_TODO_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_TODO_POSITION_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_STAR_KANBAN_MOVE_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CardRelationMO
import im.valmeno.xrb.msg.mo.kanban.CardRemoveRelationMO
import im.valmeno.xrb.msg.mo.kanban.GroupKanbanMoveUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBActivityCardCreateMO
import im.valmeno.xrb.msg.mo.kanban.KBActivityKanbanCreateMO
import im.valmeno.xrb.msg.mo.kanban.KBAisleArchivedUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBAisleCreateMO
import im.valmeno.xrb.msg.mo.kanban.KBAisleDeleteMO
import im.valmeno.xrb.msg.mo.kanban.KBAisleNameUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBAislePositionUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCardAislePositionUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCardArchivedUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCardAttachmentAddMO
import im.valmeno.xrb.msg.mo.kanban.KBCardAttachmentDeleteMO
import im.valmeno.xrb.msg.mo.kanban.KBCardAttachmentNameUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCardCommentCountUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCardCoverUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCardCreateMO
import im.valmeno.xrb.msg.mo.kanban.KBCardDeadlineUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCardDeleteMO
import im.valmeno.xrb.msg.mo.kanban.KBCardDescUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCardLabelAddMO
import im.valmeno.xrb.msg.mo.kanban.KBCardLabelDeleteMO
import im.valmeno.xrb.msg.mo.kanban.KBCardMemberAddMO
import im.valmeno.xrb.msg.mo.kanban.KBCardMemberDeleteMO
import im.valmeno.xrb.msg.mo.kanban.KBCardNameUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCardPositionUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCardRemindUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCardStatusUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCardSyncMO
import im.valmeno.xrb.msg.mo.kanban.KBCheckCreateMO
import im.valmeno.xrb.msg.mo.kanban.KBCheckDeleteMO
import im.valmeno.xrb.msg.mo.kanban.KBCheckNameUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCheckPositionUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBCheckStatusUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBTodoCreateMO
import im.valmeno.xrb.msg.mo.kanban.KBTodoDeleteMO
import im.valmeno.xrb.msg.mo.kanban.KBTodoNameUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KBTodoPositionUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KanbanArchivedUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KanbanBlockadeMO
import im.valmeno.xrb.msg.mo.kanban.KanbanCreateMO
import im.valmeno.xrb.msg.mo.kanban.KanbanDeleteMO
import im.valmeno.xrb.msg.mo.kanban.KanbanDescUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KanbanLabelCreateMO
import im.valmeno.xrb.msg.mo.kanban.KanbanLabelDeleteMO
import im.valmeno.xrb.msg.mo.kanban.KanbanLabelUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KanbanMemberAddMO
import im.valmeno.xrb.msg.mo.kanban.KanbanMemberDeleteMO
import im.valmeno.xrb.msg.mo.kanban.KanbanMemberRoleUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KanbanMemberStatusMO
import im.valmeno.xrb.msg.mo.kanban.KanbanNameUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KanbanOwnerTransMO
import im.valmeno.xrb.msg.mo.kanban.KanbanProtectionUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KanbanRestoreMO
import im.valmeno.xrb.msg.mo.kanban.KanbanShareEnableUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KanbanSyncMO
import im.valmeno.xrb.msg.mo.kanban.KanbanThemeUpdateMO
import im.valmeno.xrb.msg.mo.kanban.KanbanTrashDeleteMO
import im.valmeno.xrb.msg.mo.kanban.StarKanbanMoveUpdateMO
import im.valmeno.xrb.msg.mo.kanban.UserRecentKanbanUpdateMO
import im.valmeno.xrb.msg.mo.user.CMD_GROUP_CREATE
import im.valmeno.xrb.msg.mo.user.CMD_GROUP_DELETE
import im.valmeno.xrb.msg.mo.user.CMD_GROUP_MOVE_KANBAN
import im.valmeno.xrb.msg.mo.user.CMD_GROUP_POSITION_UPDATE
import im.valmeno.xrb.msg.mo.user.CMD_GROUP_RENAME
import im.valmeno.xrb.msg.mo.user.CMD_LOG_UPLOAD_IOS
import im.valmeno.xrb.msg.mo.user.CMD_NEWBIE_TASK_UPDATE
import im.valmeno.xrb.msg.mo.user.CMD_NOTICE_COUNT
import im.valmeno.xrb.msg.mo.user.CMD_NOTICE_CREATE
import im.valmeno.xrb.msg.mo.user.CMD_NOTICE_READ
import im.valmeno.xrb.msg.mo.user.CMD_NOTICE_READ_ALL
import im.valmeno.xrb.msg.mo.user.CMD_USER_CARD_WATCH_UPDATE
import im.valmeno.xrb.msg.mo.user.CMD_USER_DINGTALK_TYPE
import im.valmeno.xrb.msg.mo.user.CMD_USER_KANBAN_STAR_UPDATE
import im.valmeno.xrb.msg.mo.user.CMD_USER_LOGOUT
import im.valmeno.xrb.msg.mo.user.CMD_USER_ONLINE
import im.valmeno.xrb.msg.mo.user.CMD_USER_SELF_PAY
import im.valmeno.xrb.msg.mo.user.CMD_USER_SELF_PAY_UPDATE
import im.valmeno.xrb.msg.mo.user.CMD_USER_SELF_UPDATE
import im.valmeno.xrb.msg.mo.user.CMD_USER_SELF_WECHAT_UPDATE
import im.valmeno.xrb.msg.mo.user.GroupCreateMO
import im.valmeno.xrb.msg.mo.user.GroupDeleteMO
import im.valmeno.xrb.msg.mo.user.GroupMoveKanbanMO
import im.valmeno.xrb.msg.mo.user.GroupPositionUpdateMO
import im.valmeno.xrb.msg.mo.user.GroupRenameMO
import im.valmeno.xrb.msg.mo.user.LogUploadIosMO
import im.valmeno.xrb.msg.mo.user.LogoutMO
import im.valmeno.xrb.msg.mo.user.NewbieTaskUpdateMO
import im.valmeno.xrb.msg.mo.user.NoticeCountMO
import im.valmeno.xrb.msg.mo.user.NoticeMO
import im.valmeno.xrb.msg.mo.user.NoticeReadAllMO
import im.valmeno.xrb.msg.mo.user.NoticeReadMO
import im.valmeno.xrb.msg.mo.user.OnLineMO
import im.valmeno.xrb.msg.mo.user.UserCardWatchUpdateMO
import im.valmeno.xrb.msg.mo.user.UserKanbanStarUpdateMO
import im.valmeno.xrb.msg.mo.user.UserPayMO
import im.valmeno.xrb.msg.mo.user.UserPayUpdateMO
import im.valmeno.xrb.msg.mo.user.UserSelfUpdateMO
import im.valmeno.xrb.msg.mo.user.UserSelfWeiXinUpdateMO
import im.valmeno.xrb.msg.mo.user.UserTypeMO

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject

import java.util.LinkedHashMap

/**
 * 根据cmd 进行消息的序列化与反序列化
 */
class ConverterManager {

    companion object {

        /**
         * Registry from cmd to body serializer, typed with out AbstractBody so one map can hold
         * the serializers of many different body classes; kSerializer narrows the type on the way
         * out. A cmd missing here can be neither decoded nor encoded by any function in this
         * class.
         */
        private val serializerMap = LinkedHashMap<Int, KSerializer<out AbstractBody>>()

        /**
         * Registry from cmd to version number, read only by getVersion and kept separate from
         * serializerMap. A cmd therefore needs an entry in both maps to be both converted and
         * versioned, and the two maps are never checked against each other.
         */
        private val versionMap = LinkedHashMap<Int, Int>();

        /**
         * Fills both registries by plain indexed assignment. Writing a key that is already present
         * replaces its value and keeps the key's original insertion position in the LinkedHashMap,
         * so for any cmd the last assignment in this block is the one that lookups see. The
         * grouping and order of the lines does not change lookup results.
         */
        init {
            /** kanban */
            serializerMap[CMD_KANBAN_CREATE] = KanbanCreateMO.serializer()
            serializerMap[CMD_KANBAN_DESC_UPDATE] = KanbanDescUpdateMO.serializer()
            serializerMap[CMD_KANBAN_NAME_UPDATE] = KanbanNameUpdateMO.serializer()
            serializerMap[CMD_KANBAN_ARCHIVED_UPDATE] = KanbanArchivedUpdateMO.serializer()
            serializerMap[CMD_KANBAN_DELETE] = KanbanDeleteMO.serializer()
            serializerMap[CMD_KANBAN_MEMBER_DELETE] = KanbanMemberDeleteMO.serializer()
            serializerMap[CMD_KANBAN_MEMBER_ADD] = KanbanMemberAddMO.serializer()
            serializerMap[CMD_KANBAN_LABEL_CREATE] = KanbanLabelCreateMO.serializer()
            serializerMap[CMD_KANBAN_LABEL_DELETE] = KanbanLabelDeleteMO.serializer()
            serializerMap[CMD_KANBAN_LABEL_UPDATE] = KanbanLabelUpdateMO.serializer()
            // The theme and share keys are 20010 and 20011, not 2010 and 2011; a message carrying
            // 2010 finds no serializer.
            serializerMap[CMD_KANBAN_THEME_UPDATE] = KanbanThemeUpdateMO.serializer()
            serializerMap[CMD_KANBAN_SHARE_ENABLE_UPDATE] = KanbanShareEnableUpdateMO.serializer()
            serializerMap[CMD_KANBAN_SYNC] = KanbanSyncMO.serializer()
            serializerMap[CMD_KANBAN_BLOCKADE] = KanbanBlockadeMO.serializer()
            serializerMap[CMD_KANBAN_OWNER_TRANS] = KanbanOwnerTransMO.serializer()
            serializerMap[CMD_KANBAN_MEMBER_ROLE_UPDATE] = KanbanMemberRoleUpdateMO.serializer()
            serializerMap[CMD_KANBAN_PROTECTION_UPDATE] = KanbanProtectionUpdateMO.serializer()
            serializerMap[CMD_GROUP_KANBAN_MOVE_UPDATE] = GroupKanbanMoveUpdateMO.serializer()
            serializerMap[CMD_STAR_KANBAN_MOVE_UPDATE] = StarKanbanMoveUpdateMO.serializer()
            serializerMap[CMD_KANBAN_RESTORE] = KanbanRestoreMO.serializer()
            serializerMap[CMD_KANBAN_TRASH_DELETE] = KanbanTrashDeleteMO.serializer()
            /** aisle */
            serializerMap[CMD_KB_AISLE_CREATE] = KBAisleCreateMO.serializer()
            serializerMap[CMD_KB_AISLE_NAME_UPDATE] = KBAisleNameUpdateMO.serializer()
            serializerMap[CMD_KB_AISLE_ARCHIVED_UPDATE] = KBAisleArchivedUpdateMO.serializer()
            serializerMap[CMD_KB_AISLE_POSITION_UPDATE] = KBAislePositionUpdateMO.serializer()
            serializerMap[CMD_KB_AISLE_DELETE] = KBAisleDeleteMO.serializer()
            /** card */
            serializerMap[CMD_KB_CARD_CREATE] = KBCardCreateMO.serializer()
            serializerMap[CMD_KB_CARD_NAME_UPDATE] = KBCardNameUpdateMO.serializer()
            serializerMap[CMD_KB_CARD_DESC_UPDATE] = KBCardDescUpdateMO.serializer()
            serializerMap[CMD_KB_CARD_STATUS_UPDATE] = KBCardStatusUpdateMO.serializer()
            serializerMap[CMD_KB_CARD_DEADLINE_UPDATE] = KBCardDeadlineUpdateMO.serializer()
            serializerMap[CMD_KB_CARD_ARCHIVED_UPDATE] = KBCardArchivedUpdateMO.serializer()
            serializerMap[CMD_KB_CARD_POSITION_UPDATE] = KBCardPositionUpdateMO.serializer()
            serializerMap[CMD_KB_CARD_AISLE_POSITION_UPDATE] = KBCardAislePositionUpdateMO.serializer()
            serializerMap[CMD_KB_CARD_MEMBER_ADD] = KBCardMemberAddMO.serializer()
            serializerMap[CMD_KB_CARD_MEMBER_DELETE] = KBCardMemberDeleteMO.serializer()
            serializerMap[CMD_KB_CARD_LABEL_ADD] = KBCardLabelAddMO.serializer()
            serializerMap[CMD_KB_CARD_LABEL_DELETE] = KBCardLabelDeleteMO.serializer()
            serializerMap[CMD_KB_CARD_ATTACHMENT_ADD] = KBCardAttachmentAddMO.serializer()
            serializerMap[CMD_KB_CARD_ATTACHMENT_DELETE] = KBCardAttachmentDeleteMO.serializer()
            serializerMap[CMD_KB_CARD_ATTACHMENT_NAME_UPDATE] = KBCardAttachmentNameUpdateMO.serializer()
            serializerMap[CMD_KB_CARD_DELETE] = KBCardDeleteMO.serializer()
            serializerMap[CMD_KB_CARD_SYNC] = KBCardSyncMO.serializer()
            serializerMap[CMD_KB_CARD_COVER_UPDATE] = KBCardCoverUpdateMO.serializer()
            serializerMap[CMD_KB_CARD_COMMENT_COUNT_UPDATE] = KBCardCommentCountUpdateMO.serializer()
            serializerMap[CMD_KB_CARD_RELATION] = CardRelationMO.serializer()
            serializerMap[CMD_KB_CARD_REMOVE_RELATION] = CardRemoveRelationMO.serializer()
            /** todo */
            serializerMap[CMD_KB_TODO_CREATE] = KBTodoCreateMO.serializer()
            serializerMap[CMD_KB_TODO_NAME_UPDATE] = KBTodoNameUpdateMO.serializer()
            serializerMap[CMD_KB_TODO_POSITION_UPDATE] = KBTodoPositionUpdateMO.serializer()
            serializerMap[CMD_KB_TODO_DELETE] = KBTodoDeleteMO.serializer()
            /** check */
            serializerMap[CMD_KB_CHECK_CREATE] = KBCheckCreateMO.serializer()
            serializerMap[CMD_KB_CHECK_NAME_UPDATE] = KBCheckNameUpdateMO.serializer()
            serializerMap[CMD_KB_CHECK_POSITION_UPDATE] = KBCheckPositionUpdateMO.serializer()
            serializerMap[CMD_KB_CHECK_STATUS_UPDATE] = KBCheckStatusUpdateMO.serializer()
            serializerMap[CMD_KB_CHECK_DELETE] = KBCheckDeleteMO.serializer()
            /** activity */
            serializerMap[CMD_KB_ACTIVITY_KANBAN_CREATE] = KBActivityKanbanCreateMO.serializer()
            serializerMap[CMD_KB_ACTIVITY_CARD_CREATE] = KBActivityCardCreateMO.serializer()
            /** notice */
            serializerMap[CMD_NOTICE_CREATE] = NoticeMO.serializer()
            serializerMap[CMD_NOTICE_READ] = NoticeReadMO.serializer()
            serializerMap[CMD_NOTICE_READ_ALL] = NoticeReadAllMO.serializer()
            serializerMap[CMD_NOTICE_COUNT] = NoticeCountMO.serializer()
            /** user */
            serializerMap[CMD_USER_SELF_UPDATE] = UserSelfUpdateMO.serializer()
            serializerMap[CMD_USER_CARD_WATCH_UPDATE] = UserCardWatchUpdateMO.serializer()
            serializerMap[CMD_USER_KANBAN_STAR_UPDATE] = UserKanbanStarUpdateMO.serializer()
            serializerMap[CMD_USER_SELF_WECHAT_UPDATE] = UserSelfWeiXinUpdateMO.serializer()
            serializerMap[CMD_LOG_UPLOAD_IOS] = LogUploadIosMO.serializer()
            serializerMap[CMD_USER_LOGOUT] = LogoutMO.serializer()
            serializerMap[CMD_USER_ONLINE] = OnLineMO.serializer()
            serializerMap[CMD_KANBAN_LABEL_DELETE] = KanbanLabelDeleteMO.serializer()
            serializerMap[CMD_GROUP_CREATE] = GroupCreateMO.serializer()
            serializerMap[CMD_GROUP_DELETE] = GroupDeleteMO.serializer()
            serializerMap[CMD_GROUP_RENAME] = GroupRenameMO.serializer()
            serializerMap[CMD_GROUP_MOVE_KANBAN] = GroupMoveKanbanMO.serializer()
            serializerMap[CMD_GROUP_POSITION_UPDATE] = GroupPositionUpdateMO.serializer()
            serializerMap[CMD_KANBAN_RECENT_UPDATE] = UserRecentKanbanUpdateMO.serializer()


            // Every version assigned in this block is 1. getVersion returns only what is stored in
            // this map, so if a cmd were registered in serializerMap but not here, it would still
            // convert while getVersion threw for it.
            versionMap[CMD_GROUP_POSITION_UPDATE] = 1
            versionMap[CMD_KANBAN_CREATE] = 1
            versionMap[CMD_KANBAN_DESC_UPDATE] = 1
            versionMap[CMD_KANBAN_NAME_UPDATE] = 1
            versionMap[CMD_KANBAN_ARCHIVED_UPDATE] = 1
            versionMap[CMD_KANBAN_DELETE] = 1
            versionMap[CMD_KANBAN_MEMBER_DELETE] = 1
            versionMap[CMD_KANBAN_MEMBER_ADD] = 1
            versionMap[CMD_KANBAN_LABEL_CREATE] = 1
            versionMap[CMD_KANBAN_LABEL_DELETE] = 1
            versionMap[CMD_KANBAN_LABEL_UPDATE] = 1
            versionMap[CMD_KANBAN_THEME_UPDATE] = 1
            versionMap[CMD_KANBAN_SHARE_ENABLE_UPDATE] = 1
            versionMap[CMD_KANBAN_SYNC] = 1
            versionMap[CMD_KANBAN_BLOCKADE] = 1
            versionMap[CMD_KANBAN_LABEL_DELETE] = 1
            versionMap[CMD_KANBAN_OWNER_TRANS] = 1
            versionMap[CMD_KANBAN_MEMBER_ROLE_UPDATE] = 1
            versionMap[CMD_KANBAN_PROTECTION_UPDATE] = 1
            versionMap[CMD_GROUP_KANBAN_MOVE_UPDATE] = 1
            versionMap[CMD_STAR_KANBAN_MOVE_UPDATE] = 1
            versionMap[CMD_KANBAN_RESTORE] = 1
            versionMap[CMD_KANBAN_TRASH_DELETE] = 1
            versionMap[CMD_KB_AISLE_CREATE] = 1
            versionMap[CMD_KB_AISLE_NAME_UPDATE] = 1
            versionMap[CMD_KB_AISLE_ARCHIVED_UPDATE] = 1
            versionMap[CMD_KB_AISLE_POSITION_UPDATE] = 1
            versionMap[CMD_KB_AISLE_DELETE] = 1
            versionMap[CMD_KB_CARD_CREATE] = 1
            versionMap[CMD_KB_CARD_NAME_UPDATE] = 1
            versionMap[CMD_KB_CARD_DESC_UPDATE] = 1
            versionMap[CMD_KB_CARD_STATUS_UPDATE] = 1
            versionMap[CMD_KB_CARD_DEADLINE_UPDATE] = 1
            versionMap[CMD_KB_CARD_ARCHIVED_UPDATE] = 1
            versionMap[CMD_KB_CARD_POSITION_UPDATE] = 1
            versionMap[CMD_KB_CARD_AISLE_POSITION_UPDATE] = 1
            versionMap[CMD_KB_CARD_MEMBER_ADD] = 1
            versionMap[CMD_KB_CARD_MEMBER_DELETE] = 1
            versionMap[CMD_KB_CARD_LABEL_ADD] = 1
            versionMap[CMD_KB_CARD_LABEL_DELETE] = 1
            versionMap[CMD_KB_CARD_ATTACHMENT_ADD] = 1
            versionMap[CMD_KB_CARD_ATTACHMENT_DELETE] = 1
            versionMap[CMD_KB_CARD_ATTACHMENT_NAME_UPDATE] = 1
            versionMap[CMD_KB_CARD_DELETE] = 1
            versionMap[CMD_KB_CARD_SYNC] = 1
            versionMap[CMD_KB_CARD_COVER_UPDATE] = 1
            versionMap[CMD_KB_CARD_COMMENT_COUNT_UPDATE] = 1
            versionMap[CMD_KB_CARD_RELATION] = 1
            versionMap[CMD_KB_CARD_REMOVE_RELATION] = 1
            versionMap[CMD_KB_TODO_CREATE] = 1
            versionMap[CMD_KB_TODO_NAME_UPDATE] = 1
            versionMap[CMD_KB_TODO_POSITION_UPDATE] = 1
            versionMap[CMD_KB_TODO_DELETE] = 1
            versionMap[CMD_KB_CHECK_CREATE] = 1
            versionMap[CMD_KB_CHECK_NAME_UPDATE] = 1
            versionMap[CMD_KB_CHECK_POSITION_UPDATE] = 1
            versionMap[CMD_KB_CHECK_STATUS_UPDATE] = 1
            versionMap[CMD_KB_CHECK_DELETE] = 1
            versionMap[CMD_KB_ACTIVITY_KANBAN_CREATE] = 1
            versionMap[CMD_KB_ACTIVITY_CARD_CREATE] = 1
            versionMap[CMD_NOTICE_CREATE] = 1
            versionMap[CMD_NOTICE_READ] = 1
            versionMap[CMD_NOTICE_READ_ALL] = 1
            versionMap[CMD_NOTICE_COUNT] = 1
            versionMap[CMD_USER_SELF_UPDATE] = 1
            versionMap[CMD_USER_CARD_WATCH_UPDATE] = 1
            versionMap[CMD_USER_KANBAN_STAR_UPDATE] = 1
            versionMap[CMD_USER_SELF_WECHAT_UPDATE] = 1
            versionMap[CMD_LOG_UPLOAD_IOS] = 1
            versionMap[CMD_USER_LOGOUT] = 1
            versionMap[CMD_USER_ONLINE] = 1

            versionMap[CMD_GROUP_CREATE] = 1
            versionMap[CMD_GROUP_DELETE] = 1
            versionMap[CMD_GROUP_RENAME] = 1
            versionMap[CMD_GROUP_MOVE_KANBAN] = 1

            /** card */
            serializerMap[CMD_KB_CARD_REMIND_UPDATE] = KBCardRemindUpdateMO.serializer()
            // Together with the line above, this registers the cmd in both maps at once; from here
            // on most cmds get their serializer and their version set side by side.
            versionMap[CMD_KB_CARD_REMIND_UPDATE] = 1
            serializerMap[CMD_KB_CARD_REPEAT_METHOD_UPDATE] = KBCardReplayUpdateMO.serializer()
            versionMap[CMD_KB_CARD_REPEAT_METHOD_UPDATE] = 1
            // This cmd's serializer is registered earlier in the block, and only its version is
            // set here. The split does not matter, because both maps are complete before any
            // lookup can run.
            versionMap[CMD_KANBAN_RECENT_UPDATE] = 1
            /** user */
            versionMap[CMD_USER_SELF_PAY_UPDATE] = 1
            serializerMap[CMD_USER_SELF_PAY_UPDATE] = UserPayUpdateMO.serializer()
            versionMap[CMD_USER_SELF_PAY] = 1
            serializerMap[CMD_USER_SELF_PAY] = UserPayMO.serializer()
            /** newbie task */
            versionMap[CMD_NEWBIE_TASK_UPDATE] = 1
            serializerMap[CMD_NEWBIE_TASK_UPDATE] = NewbieTaskUpdateMO.serializer() //新手任务更新
            versionMap[CMD_KANBAN_MEMBER_STATUS] = 1
            serializerMap[CMD_KANBAN_MEMBER_STATUS] = KanbanMemberStatusMO.serializer() //成员状态更新
            versionMap[CMD_USER_DINGTALK_TYPE] = 1
            serializerMap[CMD_USER_DINGTALK_TYPE] = UserTypeMO.serializer() //用户类型更新
        }

        /**
         * 根据cmd 获取KSerializer
         */
        @JvmStatic
        fun <T : AbstractBody> kSerializer(cmd: Int): KSerializer<T> {
            // Looks the cmd up in serializerMap. A missing key throws a plain Exception whose
            // message includes the number; for example, a message with cmd 7 and no entry for 7
            // fails with "can not read this cmd: 7".
            val kSerializer = serializerMap[cmd] ?: throw Exception("can not read this cmd: $cmd")
            // The cast is unchecked: generic types are erased at runtime, so it succeeds for any
            // T, and the caller must pick a T that matches the body class registered for cmd. A
            // mismatch shows up only later, typically as a ClassCastException where the decoded
            // value is used as T or where the serializer receives a value of the wrong class.
            return kSerializer as KSerializer<T>
        }

        /**
         * 反序列化内容部分
         */
        @JvmStatic
        fun bodyConvert2Msg(cmd: Int, msgStr: String): AbstractBody {
            // Decodes a bare body JSON, with no envelope around it, so the text is not read for a
            // cmd and the caller has to supply one. The result is typed as the base AbstractBody,
            // and callers downcast it to the class registered for that cmd.
            val kSerializer = kSerializer<AbstractBody>(cmd)
            // Apart from the unknown-cmd Exception thrown by kSerializer, any failure in this
            // method comes from the TheJsonUtil.decode call.
            return TheJsonUtil.decode(kSerializer, msgStr)
        }

        /**
         * 序列化内容部分
         */

        @JvmStatic
        fun <T : AbstractBody> bodyConvert2String(cmd: Int, msg: T): String {
            // Encodes only the body and mirrors bodyConvert2Msg. The serializer is chosen by the
            // cmd argument and not by msg's runtime class, so passing a cmd whose registered body
            // class differs from msg's class fails inside encode rather than at this lookup.
            val kSerializer = kSerializer<T>(cmd)
            return TheJsonUtil.encode(kSerializer, msg)
        }

        /**
         * Decodes a whole message envelope whose body type is fixed by cmd. When cmd is given, the
         * text is parsed once. When cmd is null, the text is parsed twice: first into a JSON tree
         * to read cmd, and then again by the typed decoder.
         */
        @JvmStatic
        fun <T : AbstractBody> convert2Msg(msgStr: String, cmd: Int? = null): MessageDTO<T> {
            // Reads the top-level "cmd" field only when no cmd is passed, so an explicit argument
            // wins even if it differs from the field. jsonObject throws if the text is not a JSON
            // object. If the field is missing or holds an object or array, as in {"body":{}} or
            // {"cmd":{}}, the safe cast yields null and the !! throws NullPointerException. The
            // int accessor throws if the primitive is not an integer.
            val waitCmd = cmd ?: (TheJsonUtil.jsonUtil.parseToJsonElement(msgStr).jsonObject["cmd"] as? JsonPrimitive)!!.int
            // An unregistered cmd fails here with the Exception from kSerializer, before any
            // decoding of the message starts.
            val ks = kSerializer<T>(waitCmd)
            // MessageDTO.serializer(ks) is the serializer of the generic envelope class,
            // parameterized with the body serializer, so the envelope fields and the body of type
            // T are decoded in one pass over the text.
            return TheJsonUtil.decode(MessageDTO.serializer(ks), msgStr)
        }

        /**
         * Decodes the envelope as MessageMO with its own fixed serializer. No cmd lookup happens,
         * so this method neither needs nor checks an entry in serializerMap for the message's cmd.
         */
        @JvmStatic
        fun convert2MsgMO(msgStr: String): MessageMO {
            return TheJsonUtil.decode( MessageMO.serializer(),msgStr)
        }

        @JvmStatic
        fun <T : AbstractBody> convert2String(msg: MessageDTO<T>): String {
            // Picks the body serializer by the cmd carried inside msg, so that cmd must be
            // registered and must match the body's class; an unregistered cmd throws before
            // anything is written.
            val ks = kSerializer<T>(msg.cmd)
            // Builds the envelope serializer the same way convert2Msg does, so for a given cmd
            // both directions use the same body serializer.
            return TheJsonUtil.encode(MessageDTO.serializer(ks), msg)
        }

        /**
         * Returns the version stored for cmd, which is 1 for every cmd that the init block
         * assigns.
         */
        @JvmStatic
        fun getVersion(cmd: Int): Int {
            // A missing cmd throws Error rather than Exception. A catch (e: Exception) that
            // handles unknown cmds from kSerializer therefore does not catch this one; only a
            // catch of Error or Throwable does.
            return versionMap[cmd] ?: throw Error("can not read this cmd: $cmd")
        }
    }
}
