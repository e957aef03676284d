/*
 * Enumerates button action types, each pairing a wire string with an optional message.
 */
package im.valmeno.xrb.http.feishu.model.action

/**
 * 按钮action类型枚举
 */
enum class ButtonActionType(val type: String, val message: String? = null) {
    CREATE_FIRST_TASK_CARD(
        "create_first_task_card",
        "板栗看板私聊机器人，创建我的第一个任务卡片"
    );
}
