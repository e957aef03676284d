/*
 * Clickable text span that colours link text, optionally underlines it, and on click routes by the
 * DTO's type. Type 1 opens a card detail screen and type 2 a board detail screen, both through
 * ARouter. The target id comes from the DTO field or, if that is empty, is parsed from a share or
 * kanban URL under AppConfig.socketIo. When no id is found, or for any other type, the content is
 * opened as a URL in an external viewer.
 */
package cn.valmeno.xrb.board.ui.widget.richtext

import android.content.Intent
import android.net.Uri
import android.text.TextPaint
import android.view.View

import androidx.annotation.ColorInt

import cn.valmeno.xrb.base.service.configs.AppConfig
import cn.valmeno.xrb.base.service.lifecycle.ActivityStack
import cn.valmeno.xrb.board.sdk.ThemeColors
import cn.valmeno.xrb.board.sdk.model.RichTextLinkDTO
import cn.valmeno.xrb.board.ui.R

import com.alibaba.android.arouter.launcher.ARouter
import com.qmuiteam.qmui.span.QMUITouchableSpan

class RichTextLinkSpan(
    @ColorInt
    private var color: Int,
    private var underlined: Boolean,
    private val richTextLinkDTO: RichTextLinkDTO
) : QMUITouchableSpan(-1, -1, 0, 0) {

    override fun onSpanClick(widget: View) {
        when (richTextLinkDTO.type) {
            1 -> {
                val cardId = parseCardId(richTextLinkDTO)
                if (cardId.isNullOrEmpty()) {
                    openUrl(richTextLinkDTO.content)
                } else {
                    // Uses the widget's context when ActivityStack has no top activity.
                    val context = ActivityStack.getInstance().topActivity ?: widget.context
                    ARouter.getInstance()
                        .build("/card/detail/index")
                        .withString("cardId", cardId)
                        .withTransition(R.anim.activity_bottom_enter, R.anim.activity_no_anim)
                        .navigation(context)
                }
            }

            2 -> {
                val kanbanId = parseKanbanId(richTextLinkDTO)
                if (kanbanId.isNullOrEmpty()) {
                    openUrl(richTextLinkDTO.content)
                } else {
                    val context = ActivityStack.getInstance().topActivity ?: widget.context
                    ARouter.getInstance()
                        .build("/board/detail/board/index")
                        .withString(ThemeColors.ExtraKeys.boardId, kanbanId)
                        .withTransition(R.anim.activity_bottom_enter, R.anim.activity_no_anim)
                        .navigation(context)
                }
            }

            else -> {
                openUrl(richTextLinkDTO.content)
            }
        }
    }

    /**
     * Applies the span's own colour and underline flag in place of the paint's defaults.
     */
    override fun updateDrawState(ds: TextPaint) {
        ds.color = color
        ds.isUnderlineText = underlined
    }

    /**
     * Returns the DTO's cardId if it is non-empty. Otherwise, for content like
     * <socketIo>/share?cardId=42, it returns "42" when the first path segment is exactly "share",
     * and null in every other case.
     */
    private fun parseCardId(link: RichTextLinkDTO): String? {
        val cardId = link.cardId ?: ""
        return cardId.ifEmpty {
            // 从分享链接中解析卡片 id
            val content = link.content
            if (content.startsWith("${AppConfig.socketIo}/share", ignoreCase = true)) {
                val uri = Uri.parse(content)
                val path = uri.pathSegments?.getOrElse(0) { "" }.orEmpty()
                val id = uri.getQueryParameter("cardId") ?: ""
                if (path == "share" && id.isNotEmpty()) {
                    id
                } else null
            } else null
        }
    }

    /**
     * Same fallback as parseCardId, but the id is the second path segment, so <socketIo>/kanban/7
     * yields "7".
     */
    private fun parseKanbanId(link: RichTextLinkDTO): String? {
        val kanbanId = link.kanbanId ?: ""
        return kanbanId.ifEmpty {
            // 从看板链接中解析看板 id
            val content = link.content
            if (content.startsWith("${AppConfig.socketIo}/kanban", ignoreCase = true)) {
                val uri = Uri.parse(content)
                val path = uri.pathSegments?.getOrElse(0) { "" }.orEmpty()
                val id = uri.pathSegments?.getOrElse(1) { "" }.orEmpty()
                if (path == "kanban" && id.isNotEmpty()) {
                    id
                } else null
            } else null
        }
    }

    private fun openUrl(content: String) {
        ActivityStack.getInstance().topActivity?.let { activity ->
            Intent().apply {
                action = Intent.ACTION_VIEW
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                val link = content.trim { it <= ' ' }
                data = Uri.parse(if (link.startsWith("https://") || link.startsWith("http://") || link.startsWith("ftp://")) link else "http://$link")
            }.run {
                activity.startActivity(this)
            }
        }
    }
}
