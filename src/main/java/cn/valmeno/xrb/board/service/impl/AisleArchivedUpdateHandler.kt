/*
 * Adapts an AisleConverter to a (String, KBAisleArchivedUpdateMO) -> Boolean function value.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.AisleConverter
import im.valmeno.xrb.msg.mo.kanban.KBAisleArchivedUpdateMO

/**
 * AisleArchivedUpdateHandler 指向 AisleConverter.handleKBAisleArchivedUpdateMO 的函数引用
 */
internal class AisleArchivedUpdateHandler(private val receiver: AisleConverter) : (String, KBAisleArchivedUpdateMO) -> Boolean {

    /**
     * Both arguments pass through; the converter's result or exception reaches the caller
     * unchanged.
     */
    override fun invoke(p1: String, p2: KBAisleArchivedUpdateMO): Boolean {
        return receiver.handleKBAisleArchivedUpdateMO(p1, p2)
    }
}
