/*
 * Maps type strings from incoming callback payloads to kotlinx.serialization serializers, and
 * decodes JSON text into event or action model objects. Two private maps, one for AbstractEvent
 * subclasses and one for AbstractAction subclasses, are filled in the object's init block, which
 * Kotlin runs on first access, so both are complete before any conversion. eventConvert and
 * actionConvert look up the serializer for the given type, cast it to the base type, and decode
 * with the shared TheJsonUtil.jsonUtil instance. An unregistered type throws Error instead of
 * returning null, so callers must pass only known types or catch it.
 */
package im.valmeno.xrb.http.feishu.model.event

import im.valmeno.xrb.TheJsonUtil
import im.valmeno.xrb.http.feishu.model.action.AbstractAction
import im.valmeno.xrb.http.feishu.model.action.ButtonAction
import im.valmeno.xrb.http.feishu.model.action.DatePickerAction
import im.valmeno.xrb.http.feishu.model.action.OverflowAction
import im.valmeno.xrb.http.feishu.model.action.SelectMenuAction

import kotlinx.serialization.KSerializer

object FeiShuConverterManager {

    /**
     * Keyed by event type string, and several keys share one serializer: "message" and "text" both
     * decode to FeiShuTextMessageEvent, and docs_set_perm_member and docs_del_perm_member both use
     * FeiShuDocsPermMemberEvent.
     */
    private val serializerMap = mutableMapOf<String, KSerializer<out AbstractEvent>>()
    /**
     * Keyed by action type string: date_picker, picker_time and picker_datetime all decode to
     * DatePickerAction, and static_select and select_person share SelectMenuAction.
     */
    private val actionSerializerMap = mutableMapOf<String, KSerializer<out AbstractAction>>()

    init {
        /**
         * 开放平台给每个应用颁发应用级票据用于换取应用级别的通信凭证（app_access_token），同时推送给自建应用和商店应用。
         */
        serializerMap[FeiShuAppTicketEvent.TYPE] = FeiShuAppTicketEvent.serializer()

        /**
         * 当机器人第一次被添加到用户与机器人的会话中时，会发送该事件（建议您在飞书应用的开发者后台订阅该回调），用于通知应用已启用，可以接收消息。
         */
        serializerMap["p2p_chat_create"] = P2PChatCreateEvent.serializer()

        /**
         * 在群聊内，群内任意用户可将某个具备机器人能力的应用添加为群成员。
         */
        serializerMap["add_bot"] = AddBot2GroupEvent.serializer()

        /**
         * 商店应用停用或启用时，会发送该事件（建议您在飞书应用的开发者后台订阅该回调），用于通知应用已被管理员停用或启用，可以接收或不接收消息。
         */
        serializerMap["app_status_change"] = AppStatusChangeEvent.serializer()

        /**
         * 自建应用首次安装时，将向指定的回调地址发送本次事件。
         * 应用安装前，需在开发者后台的「事件与回调」处开启事件回调地址
         */
        serializerMap["app_open"] = AppOpenEvent.serializer()

        /**
         * 当自建应用安装被卸载时，安装时配置的回调会收到该事件。
         * 应用安装前，需在开发者后台的「事件与回调」处开启事件回调地址
         */
        serializerMap["app_uninstalled"] = AppUninstallEvent.serializer()

        /**
         * 应用机器人在群聊中收到消息时，会发送该事件（建议您在飞书应用的开发者后台订阅该回调）
         * 与"text"使用同一个类型[FeiShuTextMessageEvent]
         */
        serializerMap["message"] = FeiShuTextMessageEvent.serializer()

        /**
         * 应用机器人在单聊中收到消息时，会发送该事件（建议您在飞书应用的开发者后台订阅该回调）
         */
        serializerMap["text"] = FeiShuTextMessageEvent.serializer()

        /**
         * 应用机器人在群聊中收到富文本消息时，会发送该事件（建议您在飞书应用的开发者后台订阅该回调）
         */
        serializerMap["post"] = FeiShuPostMessageEvent.serializer()

        /**
         * 应用机器人在群聊中收到图片消息时，会发送该事件（建议您在飞书应用的开发者后台订阅该回调）
         */
        serializerMap["image"] = FeiShuImgeMessageEvent.serializer()

        /**
         * 应用机器人在群聊中收到文件消息时，会发送该事件（建议您在飞书应用的开发者后台订阅该回调）
         */
        serializerMap["file"] = FeiShuFileMessageEvent.serializer()

        /**
         * 应用机器人在收到合并转发消息时，会发送该事件（建议您在飞书应用的开发者后台订阅该回调）
         */
        serializerMap["merge_forward"] = FeiShuMergeForwardMessageEvent.serializer()

        /**
         * 应用商店应用在成员购买并支付后，会发送该事件（建议您在飞书应用的开发者后台订阅该回调），用于通知应用已扣费成功，可为付费用户提供更高级的服务。
         */
        serializerMap["order_paid"] = PayOrderEvent.serializer()

        /**
         * 当增加云文档协作者权限时，会发送该事件。仅订阅事件与回调的应用可收到该事件推送，请先在飞书开发者后台开启应用对云文档的订阅。
         */
        serializerMap["docs_set_perm_member"] = FeiShuDocsPermMemberEvent.serializer()
        /**
         * 当删除云文档协作者权限时，会发送该事件。仅订阅事件与回调的应用可收到该事件推送，请先在飞书开发者后台开启应用对云文档的订阅。
         */
        serializerMap["docs_del_perm_member"] = FeiShuDocsPermMemberEvent.serializer()

        /**
         * 当设置云文档公开访问权限（如公开、无权限访问）时，会发送该事件。仅订阅事件与回调的应用可收到该事件推送，请先在飞书开发者后台开启应用对云文档的订阅。
         */
        serializerMap["docs_perm_setting"] = FeiShuDocsPermSettingEvent.serializer()

        /**
         * 当转移云文档所有权限时，会发送该事件。仅订阅事件与回调的应用可收到该事件推送，请先在飞书开发者后台开启应用对云文档的订阅。
         */
        serializerMap["docs_trans_owner"] = FeiShuDocsTransOwnerEvent.serializer()

        /**
         * 当云文档状态变更时，会发送该事件。仅订阅事件与回调的应用可收到该事件推送，请先在飞书开发者后台开启应用对云文档的订阅。
         */
        serializerMap["docs_meta_status_change"] = FeiShuDocsMetaStatusChangeEvent.serializer()

        actionSerializerMap["button"] = ButtonAction.serializer()
        actionSerializerMap["static_select"] = SelectMenuAction.serializer()
        actionSerializerMap["select_person"] = SelectMenuAction.serializer()
        actionSerializerMap["overflow"] = OverflowAction.serializer()
        actionSerializerMap["date_picker"] = DatePickerAction.serializer()
        actionSerializerMap["picker_time"] = DatePickerAction.serializer()
        actionSerializerMap["picker_datetime"] = DatePickerAction.serializer()
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(Error::class)
    private fun <T : AbstractEvent> kSerializer(type: String): KSerializer<T> {
        // The cast is unchecked because of type erasure. eventConvert only asks for T =
        // AbstractEvent, so decoding yields an instance of the registered subclass. For example
        // "post" gives FeiShuPostMessageEvent's serializer, while an unknown type such as "x"
        // throws Error("can not read this type: x").
        return (serializerMap[type] ?: throw Error("can not read this type: $type")) as KSerializer<T>
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(Error::class)
    private fun <T : AbstractAction> actionKSerializer(type: String): KSerializer<T> {
        // Same lookup and unchecked cast as kSerializer, but over the action map.
        return (actionSerializerMap[type] ?: throw Error("can not read this type: $type")) as KSerializer<T>
    }

    /**
     * serialization with type
     */
    @JvmStatic
    fun eventConvert(type: String, msgStr: String): AbstractEvent {
        // Decoding follows TheJsonUtil.jsonUtil's settings. JSON that does not fit the chosen class
        // throws from decodeFromString.
        return TheJsonUtil.jsonUtil.decodeFromString(kSerializer<AbstractEvent>(type), msgStr)
    }

    /**
     * Mirrors eventConvert for actions. For example, type "overflow" decodes msgStr with
     * OverflowAction's serializer. An unregistered type throws Error before any parsing, and JSON
     * that does not fit the class throws from decodeFromString.
     */
    @JvmStatic
    fun actionConvert(type: String, msgStr: String): AbstractAction {
        return TheJsonUtil.jsonUtil.decodeFromString(actionKSerializer<AbstractAction>(type), msgStr)
    }
}
