package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.ActivityConverter
import im.valmeno.xrb.msg.mo.kanban.KBActivityCardCreateMO

/**
 * Bound reference to converter.handleActivityCardCreateMO: String and KBActivityCardCreateMO in, boolean out.
 */
internal class ActivityCardCreateHandler(private val receiver: ActivityConverter) : (String, KBActivityCardCreateMO) -> Boolean {
    override fun invoke(p1: String,p2: KBActivityCardCreateMO): Boolean { return receiver.handleActivityCardCreateMO(p1,p2) } }
