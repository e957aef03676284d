/*
 * Adapts a KBAisleDeleteMO handler to the generic (String, AbstractBody) -> Boolean signature; the
 * from string passes through untouched.
 */
package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KBAisleDeleteMO

/**
 * AisleDeleteDispatcher 接收组泳道删除消息
 */
class AisleDeleteDispatcher(private val handler: (String, KBAisleDeleteMO) -> Boolean) : (String, AbstractBody) -> Boolean {

    @Suppress("UNUSED")
    fun dispatchAisleDelete(from: String, body: AbstractBody): Boolean {
        // A body that is not KBAisleDeleteMO fails here with ClassCastException.
        return handler.invoke(from, body as KBAisleDeleteMO)
    }

    override fun invoke(from: String, body: AbstractBody) = dispatchAisleDelete(from, body)
}
