package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.ActivityConverter
import im.valmeno.xrb.msg.mo.kanban.KBActivityCardCreateMO
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to converter.handleActivityCardCreateMO. Arity 2, name and descriptor describe
 * that method: String and KBActivityCardCreateMO in, boolean out.
 */
internal class CardCreateHandlerRef(converter: ActivityConverter) :
    FunctionReferenceImpl(2, converter, ActivityConverter::class.java, "handleActivityCardCreateMO", "handleActivityCardCreateMO(Ljava/lang/String;Lim/valmeno/xrb/msg/mo/kanban/KBActivityCardCreateMO;)Z", 0), (String, KBActivityCardCreateMO) -> Boolean {
    override fun invoke(p1: String,p2: KBActivityCardCreateMO): Boolean { return (receiver as ActivityConverter).handleActivityCardCreateMO(p1,p2) } }
