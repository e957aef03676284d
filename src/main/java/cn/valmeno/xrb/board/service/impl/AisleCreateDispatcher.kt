/*
 * Exposes a KBAisleCreateMO handler through the generic (String, AbstractBody) -> Boolean function
 * type, casting each body before handing it on.
 */
package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KBAisleCreateMO

/**
 * AisleCreateDispatcher 接收组泳道新增消息
 */
class AisleCreateDispatcher(private val handler: (String, KBAisleCreateMO) -> Boolean) : (String, AbstractBody) -> Boolean {

    @Suppress("UNUSED")
    fun dispatchAisleCreate(from: String, body: AbstractBody): Boolean {
        return handler.invoke(from, body as KBAisleCreateMO)
    }

    /**
     * Function-call syntax and the named method share one cast path.
     */
    override fun invoke(from: String, body: AbstractBody) = dispatchAisleCreate(from, body)
}
