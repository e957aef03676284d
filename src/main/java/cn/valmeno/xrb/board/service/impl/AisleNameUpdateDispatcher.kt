/*
 * Lets a handler written for KBAisleNameUpdateMO be stored as a generic (String, AbstractBody) ->
 * Boolean function; both entry points reach one cast.
 */
package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KBAisleNameUpdateMO

/**
 * AisleNameUpdateDispatcher 接收组泳道重命名消息
 */
class AisleNameUpdateDispatcher(private val handler: (String, KBAisleNameUpdateMO) -> Boolean) : (String, AbstractBody) -> Boolean {

    @Suppress("UNUSED")
    fun dispatchAisleNameUpdate(from: String, body: AbstractBody): Boolean {
        // Non-matching body types throw ClassCastException; nothing is caught.
        return handler.invoke(from, body as KBAisleNameUpdateMO)
    }

    override fun invoke(from: String, body: AbstractBody) = dispatchAisleNameUpdate(from, body)
}
