package cn.valmeno.xrb.board.sdk.event

/**
 * Posted after a board moved from one group to another; a null or empty group id is "no group".
 */
class GroupMoveKanbanEvent(val fromGroupId: String?, val toGroupId: String?, val boardId: String)
