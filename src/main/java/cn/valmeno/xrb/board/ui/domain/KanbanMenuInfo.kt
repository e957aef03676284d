/*
 * Builds the three kanban menu entries (all, archived, trash) with their localized text and a
 * selected flag. The KanbanMenuID annotation limits annotated String ids to these three constants.
 */
package cn.valmeno.xrb.board.ui.domain

import android.content.Context
import androidx.annotation.StringDef
import cn.valmeno.xrb.board.ui.R

/**
 * 看板菜单的数据实体
 *
 * @param id 菜单 ID，具体含义见[KanbanMenuID]
 * @param menuText 菜单的字符串，在 、[buildAllInfo]、 中，指定 ID 的菜单的字符串会根据当前的上下文场景被
 *   自动构造。
 * @param isSelected 指定的 ID 是否被选中，决定指定的 ID 菜单的显示状态。
 */
class KanbanMenuInfo(val id: String, val menuText: String, val isSelected: Boolean = false) {
    companion object {
        const val MENU_ID_ALL = "kanban_group_all_kanban"
        const val MENU_ID_ARCHIVE_KANBAN = "kanban_group_archive_kanban"
        const val MENU_ID_TRASH = "trash_kanban"

        /**
         * Walks the ids in fixed order, picks each one's string resource, and marks an entry
         * selected when its id equals isSelectedId. For example, MENU_ID_TRASH gives false, false,
         * true, and an id outside the three leaves all entries unselected.
         */
        fun buildAllInfo(context: Context, isSelectedId: String): List<KanbanMenuInfo> {
            return listOf(MENU_ID_ALL, MENU_ID_ARCHIVE_KANBAN, MENU_ID_TRASH).map {
                val text= when (it) {
                    MENU_ID_ALL -> context.resources.getString(R.string.board_all_kanban)
                    MENU_ID_ARCHIVE_KANBAN -> context.resources.getString(R.string.board_archive_kanban)
                    else -> context.resources.getString(R.string.board_trash)
                }
                KanbanMenuInfo(it, text, it == isSelectedId)
            }.toList()
        }

        @Retention(AnnotationRetention.SOURCE)
        @StringDef(
            MENU_ID_ALL,
            MENU_ID_ARCHIVE_KANBAN,
            MENU_ID_TRASH
        )
        annotation class KanbanMenuID
    }
}
