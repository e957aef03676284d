/*
 * Tags a partial update for card detail items: type names the changed section, and cmd carries an
 * extra code, zero by default.
 */
package cn.valmeno.xrb.board.ui.domain

import androidx.annotation.IntDef

class CardDetailPayload @JvmOverloads constructor(@PayloadType var type: Int = ABOUT_CARD_FILE_UPLOAD, val cmd: Int = 0) {
    companion object {
        //上传附件callback通知
        const val ABOUT_CARD_FILE_UPLOAD = 134
        //更新附件callback通知
        const val ABOUT_CARD_FILE_UPDATE = 135
        //待办
        const val ABOUT_CARD_TODO = 136
        //成员
        const val ABOUT_CARD_MEMBER = 137


        /**
         * A source-only lint check whose values reuse CardPayload's numbers with other meanings,
         * so type alone cannot tell the two payloads apart.
         */
        @IntDef(ABOUT_CARD_FILE_UPDATE, ABOUT_CARD_FILE_UPLOAD, ABOUT_CARD_TODO, ABOUT_CARD_MEMBER)
        @Retention(AnnotationRetention.SOURCE)
        annotation class PayloadType
    }
}
