/*
 * Logs each sticky-view change of a ConsecutiveScrollerLayout, writing the old and new sticky
 * views through the error log.
 */
package cn.valmeno.xrb.board.ui.activity

import android.view.View

import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.widget.consecutivescroller.ConsecutiveScrollerLayout

internal object StickyChangeLogger : ConsecutiveScrollerLayout.OnStickyChangeListener {
    override fun onStickyChange(oldStickyView: View?, newStickyView: View?) {
        QtLog.logError("OnStickyChange oldStickyView:$oldStickyView,newStickyView:$newStickyView")
    }
}
