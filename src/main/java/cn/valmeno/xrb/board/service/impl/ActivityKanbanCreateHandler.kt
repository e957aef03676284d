/*
 * Supplies ActivityKanbanCreateDispatcher's typed function, handing each cast kanban-create
 * message to the wrapped ActivityConverter.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.ActivityConverter
import im.valmeno.xrb.msg.mo.kanban.KBActivityKanbanCreateMO

/**
 * Bound reference to converter.handleActivityKanbanCreateMO: String and KBActivityKanbanCreateMO in, boolean out.
 */
internal class ActivityKanbanCreateHandler(private val receiver: ActivityConverter) : (String, KBActivityKanbanCreateMO) -> Boolean {
    /**
     * Arguments pass through unchanged, and so does the result.
     */
    override fun invoke(p1: String,p2: KBActivityKanbanCreateMO): Boolean { return receiver.handleActivityKanbanCreateMO(p1,p2) } }
