/*
 * Adapts an AisleConverter to a (String, KBAisleDeleteMO) -> Boolean function value.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.AisleConverter
import im.valmeno.xrb.msg.mo.kanban.KBAisleDeleteMO

/**
 * AisleDeleteHandler 指向 AisleConverter.handleKBAisleDelete 的函数引用
 */
internal class AisleDeleteHandler(private val receiver: AisleConverter) : (String, KBAisleDeleteMO) -> Boolean {

    /**
     * Both arguments pass through; the converter's result or exception comes back unchanged.
     */
    override fun invoke(p1: String, p2: KBAisleDeleteMO): Boolean {
        return receiver.handleKBAisleDelete(p1, p2)
    }
}
