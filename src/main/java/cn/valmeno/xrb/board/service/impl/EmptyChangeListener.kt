/*
 * Ignores every size change that a ChangeMap reports, doing nothing.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.file.service.ChangeMap

object EmptyChangeListener : ChangeMap.SizeListener {
    override fun onSizeChanged(size: Int) {

    }
}
