package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.AisleConverter
import im.valmeno.xrb.msg.mo.kanban.KBAisleNameUpdateMO
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * AisleNameUpdateHandlerRef 指向 AisleConverter.handleKBAisleNameUpdateMO 的函数引用
 */
internal class AisleNameUpdateHandlerRef(aisle: AisleConverter) :
    FunctionReferenceImpl(
        2,
        aisle,
        AisleConverter::class.java,
        "handleKBAisleNameUpdateMO",
        "handleKBAisleNameUpdateMO(Ljava/lang/String;Lim/valmeno/xrb/msg/mo/kanban/KBAisleNameUpdateMO;)Z",
        0
    ), (String, KBAisleNameUpdateMO) -> Boolean {

    /**
     * The receiver holds the AisleConverter given to the constructor. Arity 2 and the descriptor
     * (String, KBAisleNameUpdateMO → boolean) must keep mirroring this call.
     */
    override fun invoke(p1: String, p2: KBAisleNameUpdateMO): Boolean {
        return (this.receiver as AisleConverter).handleKBAisleNameUpdateMO(p1, p2)
    }
}
