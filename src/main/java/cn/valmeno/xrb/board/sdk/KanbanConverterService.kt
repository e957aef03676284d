/*
 * Maps Int keys to nullable predicates over a String and AbstractBody.
 */
package cn.valmeno.xrb.board.sdk

import com.alibaba.android.arouter.facade.template.IQtProvider

import im.valmeno.xrb.msg.mo.AbstractBody

interface KanbanConverterService : IQtProvider {
    fun registerConverter(): Map<Int, ((String, AbstractBody) -> Boolean)?>
}
