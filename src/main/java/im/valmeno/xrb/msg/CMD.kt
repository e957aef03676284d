/*
 * Splits command numbers into adjacent ranges for system, user and kanban commands.
 */
package im.valmeno.xrb.msg

/**
 * Each MIN is one above the previous MAX.
 */
val SYSTEM_MSG_CMD_MIN = 0

val SYSTEM_MSG_CMD_MAX = 999

val USER_MSG_CMD_MIN = 1000

val USER_MSG_CMD_MAX = 1999

val KANBAN_MSG_CMD_MIN = 2000

val KANBAN_MSG_CMD_MAX = 2999
