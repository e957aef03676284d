/*
 * Defines a single top-level command constant with the value 2601.
 */
package im.valmeno.xrb.msg.mo.user

const val CMD_NEWBIE_TASK_UPDATE = 2601
