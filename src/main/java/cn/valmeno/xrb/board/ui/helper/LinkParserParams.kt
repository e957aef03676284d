/*
 * Bundles a rich-text link with its display options: text colour, whether to underline, and icon
 * size, each with a default.
 */
package cn.valmeno.xrb.board.ui.helper

import android.graphics.Color
import androidx.annotation.ColorInt
import cn.valmeno.xrb.board.sdk.model.RichTextLinkDTO

data class LinkParserParams(
    val richTextLinkDTO: RichTextLinkDTO,
    @ColorInt val linkTextColor: Int = Color.parseColor("#3B5998"), // 链接文本颜色
    val needUnderline: Boolean = false, // 链接文本是否带下划线
    val iconSize: Int = 16, // 图标大小
)
