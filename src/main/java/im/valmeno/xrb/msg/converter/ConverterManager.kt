package im.valmeno.xrb.msg.converter

import im.valmeno.xrb.TheJsonUtil
import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.MessageDTO
import im.valmeno.xrb.msg.mo.MessageMO
import im.valmeno.xrb.msg.mo.card.KBCardReplayUpdateMO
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
         * Both maps are filled once in the companion init and only read afterwards. Assigning an
         * existing key again replaces the earlier value, so each cmd resolves to the last
         * serializer set for it.
         */
        private val serializerMap = LinkedHashMap<Int, KSerializer<out AbstractBody>>()

        /**
         * A cmd needs an entry here for getVersion and a separate entry in serializerMap for
         * conversion; the two maps are not kept in step automatically.
         */
        private val versionMap = LinkedHashMap<Int, Int>();

        init {
            /** kanban */
            serializerMap[2000] = KanbanCreateMO.serializer()
            serializerMap[2008] = KanbanDescUpdateMO.serializer()
            serializerMap[2001] = KanbanNameUpdateMO.serializer()
            serializerMap[2002] = KanbanArchivedUpdateMO.serializer()
            serializerMap[2009] = KanbanDeleteMO.serializer()
            serializerMap[2004] = KanbanMemberDeleteMO.serializer()
            serializerMap[2003] = KanbanMemberAddMO.serializer()
            serializerMap[2005] = KanbanLabelCreateMO.serializer()
            serializerMap[2006] = KanbanLabelDeleteMO.serializer()
            serializerMap[2007] = KanbanLabelUpdateMO.serializer()
            // The keys are the literal ints 20010 and 20011, not 2010 and 2011; a message carrying
            // 2010 finds no serializer.
            serializerMap[20010] = KanbanThemeUpdateMO.serializer()
            serializerMap[20011] = KanbanShareEnableUpdateMO.serializer()
            serializerMap[2013] = KanbanSyncMO.serializer()
            serializerMap[2014] = KanbanBlockadeMO.serializer()
            serializerMap[2016] = KanbanOwnerTransMO.serializer()
            serializerMap[2015] = KanbanMemberRoleUpdateMO.serializer()
            serializerMap[2017] = KanbanProtectionUpdateMO.serializer()
            serializerMap[2019] = GroupKanbanMoveUpdateMO.serializer()
            serializerMap[2020] = StarKanbanMoveUpdateMO.serializer()
            serializerMap[2021] = KanbanRestoreMO.serializer()
            serializerMap[2022] = KanbanTrashDeleteMO.serializer()
            /** aisle */
            serializerMap[2100] = KBAisleCreateMO.serializer()
            serializerMap[2101] = KBAisleNameUpdateMO.serializer()
            serializerMap[2102] = KBAisleArchivedUpdateMO.serializer()
            serializerMap[2103] = KBAislePositionUpdateMO.serializer()
            serializerMap[2105] = KBAisleDeleteMO.serializer()
            /** card */
            serializerMap[2200] = KBCardCreateMO.serializer()
            serializerMap[2201] = KBCardNameUpdateMO.serializer()
            serializerMap[2202] = KBCardDescUpdateMO.serializer()
            serializerMap[2203] = KBCardStatusUpdateMO.serializer()
            serializerMap[2204] = KBCardDeadlineUpdateMO.serializer()
            serializerMap[2206] = KBCardArchivedUpdateMO.serializer()
            serializerMap[2207] = KBCardPositionUpdateMO.serializer()
            serializerMap[2208] = KBCardAislePositionUpdateMO.serializer()
            serializerMap[2210] = KBCardMemberAddMO.serializer()
            serializerMap[2211] = KBCardMemberDeleteMO.serializer()
            serializerMap[2212] = KBCardLabelAddMO.serializer()
            serializerMap[2213] = KBCardLabelDeleteMO.serializer()
            serializerMap[2214] = KBCardAttachmentAddMO.serializer()
            serializerMap[2215] = KBCardAttachmentDeleteMO.serializer()
            serializerMap[2219] = KBCardAttachmentNameUpdateMO.serializer()
            serializerMap[2216] = KBCardDeleteMO.serializer()
            serializerMap[2217] = KBCardSyncMO.serializer()
            serializerMap[2218] = KBCardCoverUpdateMO.serializer()
            serializerMap[2220] = KBCardCommentCountUpdateMO.serializer()
            serializerMap[2223] = CardRelationMO.serializer()
            serializerMap[2224] = CardRemoveRelationMO.serializer()
            /** todo */
            serializerMap[2300] = KBTodoCreateMO.serializer()
            serializerMap[2301] = KBTodoNameUpdateMO.serializer()
            serializerMap[2302] = KBTodoPositionUpdateMO.serializer()
            serializerMap[2303] = KBTodoDeleteMO.serializer()
            /** check */
            serializerMap[2304] = KBCheckCreateMO.serializer()
            serializerMap[2305] = KBCheckNameUpdateMO.serializer()
            serializerMap[2307] = KBCheckPositionUpdateMO.serializer()
            serializerMap[2306] = KBCheckStatusUpdateMO.serializer()
            serializerMap[2308] = KBCheckDeleteMO.serializer()
            /** activity */
            serializerMap[2402] = KBActivityKanbanCreateMO.serializer()
            serializerMap[2401] = KBActivityCardCreateMO.serializer()
            /** notice */
            serializerMap[2501] = NoticeMO.serializer()
            serializerMap[2502] = NoticeReadMO.serializer()
            serializerMap[2504] = NoticeReadAllMO.serializer()
            serializerMap[2503] = NoticeCountMO.serializer()
            /** user */
            serializerMap[1000] = UserSelfUpdateMO.serializer()
            serializerMap[1002] = UserCardWatchUpdateMO.serializer()
            serializerMap[1001] = UserKanbanStarUpdateMO.serializer()
            serializerMap[1005] = UserSelfWeiXinUpdateMO.serializer()
            serializerMap[1300] = LogUploadIosMO.serializer()
            serializerMap[678] = LogoutMO.serializer()
            serializerMap[789] = OnLineMO.serializer()
            serializerMap[2006] = KanbanLabelDeleteMO.serializer()
            serializerMap[1100] = GroupCreateMO.serializer()
            serializerMap[1101] = GroupDeleteMO.serializer()
            serializerMap[1102] = GroupRenameMO.serializer()
            serializerMap[1103] = GroupMoveKanbanMO.serializer()
            serializerMap[1104] = GroupPositionUpdateMO.serializer()
            serializerMap[2018] = UserRecentKanbanUpdateMO.serializer()


            // Every version entry is currently 1; getVersion reads only this map, so a cmd
            // registered in serializerMap but absent here still throws in getVersion.
            versionMap[1104] = 1
            versionMap[2000] = 1
            versionMap[2008] = 1
            versionMap[2001] = 1
            versionMap[2002] = 1
            versionMap[2009] = 1
            versionMap[2004] = 1
            versionMap[2003] = 1
            versionMap[2005] = 1
            versionMap[2006] = 1
            versionMap[2007] = 1
            versionMap[20010] = 1
            versionMap[20011] = 1
            versionMap[2013] = 1
            versionMap[2014] = 1
            versionMap[2006] = 1
            versionMap[2016] = 1
            versionMap[2015] = 1
            versionMap[2017] = 1
            versionMap[2019] = 1
            versionMap[2020] = 1
            versionMap[2021] = 1
            versionMap[2022] = 1
            versionMap[2100] = 1
            versionMap[2101] = 1
            versionMap[2102] = 1
            versionMap[2103] = 1
            versionMap[2105] = 1
            versionMap[2200] = 1
            versionMap[2201] = 1
            versionMap[2202] = 1
            versionMap[2203] = 1
            versionMap[2204] = 1
            versionMap[2206] = 1
            versionMap[2207] = 1
            versionMap[2208] = 1
            versionMap[2210] = 1
            versionMap[2211] = 1
            versionMap[2212] = 1
            versionMap[2213] = 1
            versionMap[2214] = 1
            versionMap[2215] = 1
            versionMap[2219] = 1
            versionMap[2216] = 1
            versionMap[2217] = 1
            versionMap[2218] = 1
            versionMap[2220] = 1
            versionMap[2223] = 1
            versionMap[2224] = 1
            versionMap[2300] = 1
            versionMap[2301] = 1
            versionMap[2302] = 1
            versionMap[2303] = 1
            versionMap[2304] = 1
            versionMap[2305] = 1
            versionMap[2307] = 1
            versionMap[2306] = 1
            versionMap[2308] = 1
            versionMap[2402] = 1
            versionMap[2401] = 1
            versionMap[2501] = 1
            versionMap[2502] = 1
            versionMap[2504] = 1
            versionMap[2503] = 1
            versionMap[1000] = 1
            versionMap[1002] = 1
            versionMap[1001] = 1
            versionMap[1005] = 1
            versionMap[1300] = 1
            versionMap[678] = 1
            versionMap[789] = 1

            versionMap[1100] = 1
            versionMap[1101] = 1
            versionMap[1102] = 1
            versionMap[1103] = 1

            /** card */
            serializerMap[2221] = KBCardRemindUpdateMO.serializer()
            versionMap[2221] = 1
            serializerMap[2222] = KBCardReplayUpdateMO.serializer()
            versionMap[2222] = 1
            versionMap[2018] = 1
            /** user */
            versionMap[1003] = 1
            serializerMap[1003] = UserPayUpdateMO.serializer()
            versionMap[1004] = 1
            serializerMap[1004] = UserPayMO.serializer()
            /** newbie task */
            versionMap[2601] = 1
            serializerMap[2601] = NewbieTaskUpdateMO.serializer() //新手任务更新
            versionMap[2023] = 1
            serializerMap[2023] = KanbanMemberStatusMO.serializer() //成员状态更新
            versionMap[1006] = 1
            serializerMap[1006] = UserTypeMO.serializer() //用户类型更新
        }

        /**
         * 根据cmd 获取KSerializer
         */
        @JvmStatic
        fun <T : AbstractBody> kSerializer(cmd: Int): KSerializer<T> {
            // Unknown cmds fail fast with an Exception instead of returning null, so callers never
            // get a missing serializer.
            val kSerializer = serializerMap[cmd] ?: throw Exception("can not read this cmd: $cmd")
            // Unchecked cast: the T the caller asks for is not checked against the registered
            // serializer, so a mismatch only shows up later as a ClassCastException where the
            // result is used.
            return kSerializer as KSerializer<T>
        }

        /**
         * 反序列化内容部分
         */
        @JvmStatic
        fun bodyConvert2Msg(cmd: Int, msgStr: String): AbstractBody {
            // Decodes only the body JSON, not the full message; an unregistered cmd throws before
            // any parsing.
            val kSerializer = kSerializer<AbstractBody>(cmd)
            return TheJsonUtil.decode(kSerializer, msgStr)
        }

        /**
         * 序列化内容部分
         */

        @JvmStatic
        fun <T : AbstractBody> bodyConvert2String(cmd: Int, msg: T): String {
            // The serializer comes from cmd, not from msg's runtime class, so cmd must match the
            // type of msg.
            val kSerializer = kSerializer<T>(cmd)
            return TheJsonUtil.encode(kSerializer, msg)
        }

        /**
         * An explicit cmd takes precedence over the "cmd" field inside msgStr when choosing the
         * body serializer, so a wrong argument decodes the body with the wrong type.
         */
        @JvmStatic
        fun <T : AbstractBody> convert2Msg(msgStr: String, cmd: Int? = null): MessageDTO<T> {
            // When cmd is null, the whole string is parsed once just to read "cmd", then decoded
            // again below. A missing or non-primitive "cmd" makes the safe cast yield null and !!
            // throws NullPointerException; a non-integer value makes .int throw.
            val waitCmd = cmd ?: (TheJsonUtil.jsonUtil.parseToJsonElement(msgStr).jsonObject["cmd"] as? JsonPrimitive)!!.int
            val ks = kSerializer<T>(waitCmd)
            // The envelope is decoded with MessageDTO's generic serializer, and the body field
            // uses the serializer registered for the cmd, e.g. cmd 2200 decodes the body as
            // KBCardCreateMO.
            return TheJsonUtil.decode(MessageDTO.serializer(ks), msgStr)
        }

        @JvmStatic
        fun convert2MsgMO(msgStr: String): MessageMO {
            // MessageMO is decoded with a fixed serializer, so this path needs no cmd and no
            // registry lookup.
            return TheJsonUtil.decode( MessageMO.serializer(),msgStr)
        }

        @JvmStatic
        fun <T : AbstractBody> convert2String(msg: MessageDTO<T>): String {
            // The serializer is chosen from msg.cmd, so msg's body must be the type registered for
            // that cmd or encoding fails.
            val ks = kSerializer<T>(msg.cmd)
            return TheJsonUtil.encode(MessageDTO.serializer(ks), msg)
        }

        @JvmStatic
        fun getVersion(cmd: Int): Int {
            // Throws Error rather than Exception, unlike kSerializer, so a caller catching only
            // Exception will not catch an unknown cmd here.
            return versionMap[cmd] ?: throw Error("can not read this cmd: $cmd")
        }
    }
}
