package cn.valmeno.xrb.board.ui.activity

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * Only underlines the text. Its click handler does nothing.
 */
class UnderlineClickSpan :ClickableSpan(){

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = true
    }
    override fun onClick(widget: View) {

    }
}
