package cn.valmeno.xrb.board.ui.domain

import androidx.annotation.IntDef

/**
 * With no argument, the payload stands for a check item status update.
 */
class TodoPayload(var type: Int = UPDATE_CHECK_ITEM_STATUS) {

    companion object {
        const val UPDATE_CHECK_ITEM_STATUS = 150
        const val UPDATE_CHECK_ITEM_NAME = 151
        const val UPDATE_TODO_NAME = 152

        @Retention(AnnotationRetention.SOURCE)
        @IntDef(
            UPDATE_CHECK_ITEM_STATUS, UPDATE_CHECK_ITEM_NAME,
            UPDATE_TODO_NAME,
        )
        annotation class PayloadType
    }
}
