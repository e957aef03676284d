/*
 * A clickable span that hands its stored url to jump2X5Web and draws its text without an
 * underline.
 */
package cn.valmeno.xrb.base.ui.widget

import android.app.Activity
import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import cn.valmeno.xrb.base.ui.jump2X5Web

/**
 * 点开后在应用内网页里打开 url 的链接文字。颜色、粗细由调用方另加的 span 决定，这里只去掉下划线。
 */
class ExplorerLinkSpan(private val context: Context) : ClickableSpan() {
    /**
     * Empty until setUrl is called, so set it before the span can be clicked.
     */
    private var url: String = ""

    fun setUrl(url: String) {
        this.url = url
    }

    /**
     * Prefers the span's own context, else the clicked view's context; when neither is an
     * Activity, the click does nothing.
     */
    override fun onClick(widget: View) {
        (context as? Activity ?: widget.context as? Activity)?.jump2X5Web(url)
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}
