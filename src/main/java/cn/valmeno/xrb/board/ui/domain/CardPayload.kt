/*
 * Tags a partial update for a card item: type names the changed part, cmd is required, and
 * accountId is optional.
 */
package cn.valmeno.xrb.board.ui.domain

import androidx.annotation.IntDef

class CardPayload @JvmOverloads constructor(@param:PayloadType var type: Int = ABOUT_CARD_BASE_INFO, val cmd: Int) {

    var accountId: String? = null

    companion object {
        //封面
        const val ABOUT_CARD_COVER = 134
        //卡片标题信息
        const val ABOUT_CARD_NAME = 135
        //卡片基本信息
        const val ABOUT_CARD_BASE_INFO = 136

        const val ABOUT_CARD_LABEL = 137

        const val ABOUT_CARD_MEMBER = 138

        @IntDef(ABOUT_CARD_MEMBER, ABOUT_CARD_LABEL, ABOUT_CARD_BASE_INFO, ABOUT_CARD_NAME, ABOUT_CARD_COVER)
        @Retention(AnnotationRetention.SOURCE)
        annotation class PayloadType
    }

}
