/*
 * Adapts a typed handler to the generic (String, AbstractBody) -> Boolean type by casting the body
 * to KBActivityCardCreateMO; a body of another class throws ClassCastException.
 */
package cn.valmeno.xrb.board.service.impl

import im.valmeno.xrb.msg.mo.AbstractBody
import im.valmeno.xrb.msg.mo.kanban.KBActivityCardCreateMO

class ActivityCardCreateDispatcher(private val handler: (String, KBActivityCardCreateMO) -> Boolean) : (String, AbstractBody) -> Boolean {
    @Suppress("UNUSED")
    fun dispatchCardCreate(from: String, body: AbstractBody): Boolean = handler(from, body as KBActivityCardCreateMO)

    override fun invoke(from: String, body: AbstractBody) = dispatchCardCreate(from, body)
}
