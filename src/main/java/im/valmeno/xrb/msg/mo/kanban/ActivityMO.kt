/*
 * Command codes for kanban activity messages about card and board creation.
 */
package im.valmeno.xrb.msg.mo.kanban

const val CMD_KB_ACTIVITY_CARD_CREATE = 2401
const val CMD_KB_ACTIVITY_KANBAN_CREATE = 2402
