/*
 * Builds slash-separated service names and event type strings; each helper puts an id after a
 * service root.
 */
package im.valmeno.xrb.msg

const val KANBAN_SERVICE = "kanban"

const val USER_SERVICE = "user"

const val DEVICE_SERVICE = "device"

const val SYSTEM_SERVICE = "system"

const val EVENT_TYPE_SUBSCRIBE = "subscribe"

const val EVENT_TYPE_UNSUBSCRIBE = "unsubscribe"

/**
 * Expands to "unsubscribe/all".
 */
const val EVENT_TYPE_UNSUBSCRIBE_ALL = "$EVENT_TYPE_UNSUBSCRIBE/all"

const val EVENT_TYPE_ONLINE = "online"

const val KANBAN_MSG_EVENT_TYPE = "kb/msg"

fun KanbanActivityService(kanbanId: String) = "$KANBAN_SERVICE/$kanbanId/activity"

/**
 * Example: kanban "k1" and card "c2" give "kanban/k1/c2/activity".
 */
fun CardActivityService(kanbanId: String, cardId: String) = "$KANBAN_SERVICE/$kanbanId/$cardId/activity"

/**
 * Example: account "a1" gives "user/a1".
 */
fun userService(accountId: String) = "$USER_SERVICE/$accountId"

fun kanbanService(kanbanId: String) = "$KANBAN_SERVICE/$kanbanId"

fun deviceService(deviceId: String) = "$DEVICE_SERVICE/$deviceId"
