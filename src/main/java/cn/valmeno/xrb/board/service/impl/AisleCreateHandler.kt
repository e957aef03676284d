/*
 * Adapts an AisleConverter to a (String, KBAisleCreateMO) -> Boolean function value.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.AisleConverter
import im.valmeno.xrb.msg.mo.kanban.KBAisleCreateMO

/**
 * AisleCreateHandler 指向 AisleConverter.handleKBAisleCreateMO 的函数引用
 */
internal class AisleCreateHandler(private val receiver: AisleConverter) : (String, KBAisleCreateMO) -> Boolean {

    /**
     * Both arguments pass through; the converter's result or exception comes back unchanged.
     */
    override fun invoke(p1: String, p2: KBAisleCreateMO): Boolean {
        return receiver.handleKBAisleCreateMO(p1, p2)
    }
}
