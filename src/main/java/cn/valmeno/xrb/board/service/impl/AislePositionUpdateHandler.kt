/*
 * Adapts an AisleConverter to a (String, KBAislePositionUpdateMO) -> Boolean function value.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.AisleConverter
import im.valmeno.xrb.msg.mo.kanban.KBAislePositionUpdateMO

/**
 * AislePositionUpdateHandler 指向 AisleConverter.handleKBAislePositionUpdateMO 的函数引用
 */
internal class AislePositionUpdateHandler(private val receiver: AisleConverter) : (String, KBAislePositionUpdateMO) -> Boolean {

    /**
     * Both arguments pass through; the converter's result or exception reaches the caller
     * unchanged.
     */
    override fun invoke(p1: String, p2: KBAislePositionUpdateMO): Boolean {
        return receiver.handleKBAislePositionUpdateMO(p1, p2)
    }
}
