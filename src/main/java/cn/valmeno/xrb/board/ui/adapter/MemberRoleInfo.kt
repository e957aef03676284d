/*
 * Holds one role row for KanbanMemberRoleAdapter; the icon and selection are mutable so rows can
 * be updated in place.
 */
package cn.valmeno.xrb.board.ui.adapter

import android.graphics.drawable.Drawable
import androidx.annotation.Keep

@Keep
data class MemberRoleInfo(
    val role: String,//编码
    val name: String,//名称
    val desc: String,//描述
    var iconDrawable: Drawable? = null,
    var selected: Boolean = false
)
