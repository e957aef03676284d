/*
 * Wraps a KBAisleArchivedUpdateMO handler as a generic (String, AbstractBody) -> Boolean function;
 * invoking the object runs the cast below.
 */
package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KBAisleArchivedUpdateMO

/**
 * AisleArchivedUpdateDispatcher 接收组泳道归档消息
 */
class AisleArchivedUpdateDispatcher(private val handler: (String, KBAisleArchivedUpdateMO) -> Boolean) : (String, AbstractBody) -> Boolean {

    @Suppress("UNUSED")
    fun dispatchAisleArchivedUpdate(from: String, body: AbstractBody): Boolean {
        // Another body type throws ClassCastException before the handler runs.
        return handler.invoke(from, body as KBAisleArchivedUpdateMO)
    }

    override fun invoke(from: String, body: AbstractBody) = dispatchAisleArchivedUpdate(from, body)
}
