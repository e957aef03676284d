/*
 * Adapts an AisleConverter to a (String, KBAisleNameUpdateMO) -> Boolean function value.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.AisleConverter
import im.valmeno.xrb.msg.mo.kanban.KBAisleNameUpdateMO

/**
 * AisleNameUpdateHandler 指向 AisleConverter.handleKBAisleNameUpdateMO 的函数引用
 */
internal class AisleNameUpdateHandler(private val receiver: AisleConverter) : (String, KBAisleNameUpdateMO) -> Boolean {

    /**
     * Both arguments pass through; the converter's result or exception reaches the caller
     * unchanged.
     */
    override fun invoke(p1: String, p2: KBAisleNameUpdateMO): Boolean {
        return receiver.handleKBAisleNameUpdateMO(p1, p2)
    }
}
