package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.AisleConverter
import im.valmeno.xrb.msg.mo.kanban.KBAislePositionUpdateMO
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * AislePositionUpdateHandlerRef 指向 AisleConverter.handleKBAislePositionUpdateMO 的函数引用
 */
internal class AislePositionUpdateHandlerRef(aisle: AisleConverter) :
    FunctionReferenceImpl(
        2,
        aisle,
        AisleConverter::class.java,
        "handleKBAislePositionUpdateMO",
        "handleKBAislePositionUpdateMO(Ljava/lang/String;Lim/valmeno/xrb/msg/mo/kanban/KBAislePositionUpdateMO;)Z",
        0
    ), (String, KBAislePositionUpdateMO) -> Boolean {

    /**
     * The receiver holds the AisleConverter given to the constructor. Arity 2 and the descriptor
     * (String, KBAislePositionUpdateMO → boolean) must keep mirroring this call.
     */
    override fun invoke(p1: String, p2: KBAislePositionUpdateMO): Boolean {
        return (this.receiver as AisleConverter).handleKBAislePositionUpdateMO(p1, p2)
    }
}
