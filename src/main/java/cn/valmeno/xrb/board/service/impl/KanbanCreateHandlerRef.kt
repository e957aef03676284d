package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.ActivityConverter
import im.valmeno.xrb.msg.mo.kanban.KBActivityKanbanCreateMO
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to converter.handleActivityKanbanCreateMO. Arity 2, name and descriptor describe
 * that method: String and KBActivityKanbanCreateMO in, boolean out.
 */
internal class KanbanCreateHandlerRef(converter: ActivityConverter) :
    FunctionReferenceImpl(2, converter, ActivityConverter::class.java, "handleActivityKanbanCreateMO", "handleActivityKanbanCreateMO(Ljava/lang/String;Lim/valmeno/xrb/msg/mo/kanban/KBActivityKanbanCreateMO;)Z", 0), (String, KBActivityKanbanCreateMO) -> Boolean {
    override fun invoke(p1: String,p2: KBActivityKanbanCreateMO): Boolean { return (receiver as ActivityConverter).handleActivityKanbanCreateMO(p1,p2) } }
