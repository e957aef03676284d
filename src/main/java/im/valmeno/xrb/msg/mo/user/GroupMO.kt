package im.valmeno.xrb.msg.mo.user

/**
 * 群组创建
 * 群组改名
 * 群组删除
 * 群组位置变化
 * kanban移入群组
 */

const val CMD_GROUP_CREATE = 1100          // 创建名为“...”的群组成功
/**
 * These values must equal the CMD constants of the matching MO classes.
 */
const val CMD_GROUP_DELETE = 1101          // 删除名为“...”的群组成功

const val CMD_GROUP_RENAME = 1102          // 将群组名称“A”修改为“B”

const val CMD_GROUP_MOVE_KANBAN = 1103     // 从 群组名称“A”移入 “B”

const val CMD_GROUP_POSITION_UPDATE = 1104 // 将群组名称“B”的位置修改为“...”
