/*
 * Holds one row of the copy-target picker: a fixed id and left label, plus a right label and arrow
 * and selection flags that can be changed in place. The ItemType annotation limits annotated ints
 * to the four row codes below.
 */
package cn.valmeno.xrb.board.ui.domain

import androidx.annotation.IntDef

/**
 * 复制卡片时选择复制目标所用的列表项
 */
class CopyItemVO(val id: String = DEFAULT_ID, val leftText: String, var showArrow: Boolean = false) {

    companion object {
        // 这个是指复制卡片的 后面选择复制目标的 所显示的数据
        const val COPY_ITEM_BOARD = 134
        const val COPY_ITEM_AISLE = 135
        const val COPY_ITEM_BOARD_NAME = 136
        const val COPY_ITEM_AISLE_NAME = 137

        /**
         * Used as the id when a row is built without one.
         */
        const val DEFAULT_ID = "default_id"

        @Retention(AnnotationRetention.SOURCE)
        @IntDef(
            COPY_ITEM_BOARD,
            COPY_ITEM_AISLE,
            COPY_ITEM_BOARD_NAME,
            COPY_ITEM_AISLE_NAME,
        )
        annotation class ItemType
    }

    var rightText: String? = null
    var selected: Boolean = false
}
