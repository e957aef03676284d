package cn.valmeno.xrb.base.ui.widget.recyclerviewpager

/**
 * Callbacks a pager layout manager sends when pages attach, settle or detach.
 */
interface PagerListener {
    fun onPageAttached()
    fun onPageSelected(position: Int, isBottom: Boolean)
    fun onPageReleased(isNext: Boolean, position: Int)
}
