/*
 * Smooth scroller whose scroll time for a distance is the base LinearSmoothScroller time
 * multiplied by timeScale, logged on every call.
 */
package cn.valmeno.xrb.board.ui.widget.dragadapter.helper

import androidx.recyclerview.widget.LinearSmoothScroller

import cn.valmeno.xrb.base.service.utils.QtLog

class LowSpeedSmoothScroll protected constructor() : LinearSmoothScroller(null) {
    private var timeScale = 0f

    override fun calculateTimeForScrolling(dx: Int): Int {
        QtLog.logTrace("dx:$dx,timeScale:$timeScale")
        return (super.calculateTimeForScrolling(dx) * timeScale).toInt()
    }
}
