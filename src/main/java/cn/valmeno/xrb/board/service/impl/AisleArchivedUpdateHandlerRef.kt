package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.AisleConverter
import im.valmeno.xrb.msg.mo.kanban.KBAisleArchivedUpdateMO
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * AisleArchivedUpdateHandlerRef 指向 AisleConverter.handleKBAisleArchivedUpdateMO 的函数引用
 */
internal class AisleArchivedUpdateHandlerRef(aisle: AisleConverter) :
    FunctionReferenceImpl(
        2,
        aisle,
        AisleConverter::class.java,
        "handleKBAisleArchivedUpdateMO",
        "handleKBAisleArchivedUpdateMO(Ljava/lang/String;Lim/valmeno/xrb/msg/mo/kanban/KBAisleArchivedUpdateMO;)Z",
        0
    ), (String, KBAisleArchivedUpdateMO) -> Boolean {

    /**
     * The receiver holds the AisleConverter given to the constructor. Arity 2 and the descriptor
     * (String, KBAisleArchivedUpdateMO → boolean) must keep mirroring this call.
     */
    override fun invoke(p1: String, p2: KBAisleArchivedUpdateMO): Boolean {
        return (this.receiver as AisleConverter).handleKBAisleArchivedUpdateMO(p1, p2)
    }
}
