package im.valmeno.xrb.msg.mo.kanban

/**
 * 待办位置更新
 */
const val CMD_KB_TODO_POSITION_UPDATE = 2302

/**
 * 待办创建
 */
const val CMD_KB_TODO_CREATE = 2300

/**
 * 待办删除
 */
const val CMD_KB_TODO_DELETE = 2303

/**
 * 子内容名称更新
 */
const val CMD_KB_CHECK_NAME_UPDATE = 2305

/**
 * 子内容完成状态变更
 */
const val CMD_KB_CHECK_STATUS_UPDATE = 2306

/**
 * 待办名称更新
 */
const val CMD_KB_TODO_NAME_UPDATE = 2301

/**
 * 子内容新增
 */
const val CMD_KB_CHECK_CREATE = 2304

/**
 * 子内容删除
 */
const val CMD_KB_CHECK_DELETE = 2308

/**
 * 子内容位置更新
 */
const val CMD_KB_CHECK_POSITION_UPDATE = 2307
