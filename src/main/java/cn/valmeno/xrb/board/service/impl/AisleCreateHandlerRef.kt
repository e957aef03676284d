package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.AisleConverter
import im.valmeno.xrb.msg.mo.kanban.KBAisleCreateMO
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * AisleCreateHandlerRef 指向 AisleConverter.handleKBAisleCreateMO 的函数引用
 */
internal class AisleCreateHandlerRef(aisle: AisleConverter) : FunctionReferenceImpl(
    2,
    aisle,
    AisleConverter::class.java, "handleKBAisleCreateMO",
    "handleKBAisleCreateMO(Ljava/lang/String;Lim/valmeno/xrb/msg/mo/kanban/KBAisleCreateMO;)Z", 0
), (String, KBAisleCreateMO) -> Boolean {

    /**
     * The receiver holds the AisleConverter given to the constructor. Arity 2 and the descriptor
     * (String, KBAisleCreateMO → boolean) mirror this call.
     */
    override fun invoke(p1: String, p2: KBAisleCreateMO): Boolean {
        return (this.receiver as AisleConverter).handleKBAisleCreateMO(p1, p2)
    }
}
