/*
 * Tab selection listener whose select and reselect callbacks both do nothing.
 */
package cn.valmeno.xrb.board.ui.activity

import com.flyco.tablayout.listener.OnTabSelectListener

class TabListener internal constructor() : OnTabSelectListener {
    override fun onTabSelect(position: Int) {}
    override fun onTabReselect(position: Int) {}
}
