package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.AisleConverter
import im.valmeno.xrb.msg.mo.kanban.KBAisleDeleteMO
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * AisleDeleteHandlerRef 指向 AisleConverter.handleKBAisleDelete 的函数引用
 */
internal class AisleDeleteHandlerRef(aisle: AisleConverter) : FunctionReferenceImpl(
    2,
    aisle,
    AisleConverter::class.java,
    "handleKBAisleDelete",
    "handleKBAisleDelete(Ljava/lang/String;Lim/valmeno/xrb/msg/mo/kanban/KBAisleDeleteMO;)Z",
    0
), (String, KBAisleDeleteMO) -> Boolean {

    /**
     * The target is handleKBAisleDelete, without the MO suffix. Name and descriptor must match it
     * if the method is renamed.
     */
    override fun invoke(p1: String, p2: KBAisleDeleteMO): Boolean {
        return (this.receiver as AisleConverter).handleKBAisleDelete(p1, p2)
    }
}
