/*
 * Adapts a KBAislePositionUpdateMO handler to the generic (String, AbstractBody) -> Boolean type,
 * returning the handler's result.
 */
package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KBAislePositionUpdateMO

/**
 * AislePositionUpdateDispatcher 接收组泳道位置调换消息
 */
class AislePositionUpdateDispatcher(private val handler: (String, KBAislePositionUpdateMO) -> Boolean) : (String, AbstractBody) -> Boolean {

    @Suppress("UNUSED")
    fun dispatchAislePositionUpdate(from: String, body: AbstractBody): Boolean {
        return handler.invoke(from, body as KBAislePositionUpdateMO)
    }

    /**
     * Invoking the object delegates here, so a wrong body type throws ClassCastException either
     * way.
     */
    override fun invoke(from: String, body: AbstractBody) = dispatchAislePositionUpdate(from, body)
}
