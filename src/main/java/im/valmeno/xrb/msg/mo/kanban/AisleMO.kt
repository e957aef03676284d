/*
 * Command codes for aisle messages on a kanban board: create, rename, archive, reorder, delete and
 * copy.
 */
package im.valmeno.xrb.msg.mo.kanban

const val CMD_KB_AISLE_CREATE = 2100
const val CMD_KB_AISLE_NAME_UPDATE = 2101
const val CMD_KB_AISLE_ARCHIVED_UPDATE = 2102
const val CMD_KB_AISLE_POSITION_UPDATE = 2103
const val CMD_KB_AISLE_DELETE = 2105
const val CMD_KB_AISLE_COPY = 2106
