/*
 * Internal command codes for user messages, numbered upward from 1000, several of which match the
 * CMD constants of the message classes.
 */
package im.valmeno.xrb.msg.mo.user

internal const val CMD_USER_SELF_UPDATE = 1000

internal const val CMD_USER_KANBAN_STAR_UPDATE = 1001

internal const val CMD_USER_CARD_WATCH_UPDATE = 1002

internal const val CMD_USER_SELF_PAY_UPDATE = 1003

internal const val CMD_USER_SELF_PAY = 1004

internal const val CMD_USER_SELF_WECHAT_UPDATE = 1005

internal const val CMD_USER_DINGTALK_TYPE = 1006
