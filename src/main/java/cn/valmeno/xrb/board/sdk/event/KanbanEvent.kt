/*
 * Holds a kanban id; extra is taken but never stored.
 */
package cn.valmeno.xrb.board.sdk.event

class KanbanEvent(val kanbanId: String, extra: String?)
