/*
 * Carries a partial-refresh instruction for an aisle: type names the area that changed, cmd the
 * operation, and the nullable fields hold whatever card, to-do, relation, attachment, label or
 * account data that change needs. The one-argument constructor defaults type to ABOUT_CARD. Every
 * type code is an offset from ABOUT_CARD, 119, so the ten codes run from 117 to 126 with no two
 * equal.
 */
package cn.valmeno.xrb.board.ui.domain

import androidx.annotation.IntDef

import cn.valmeno.xrb.board.sdk.model.CardRelationDTO
import cn.valmeno.xrb.board.sdk.model.CardToDoDTO

class AislePayload(
    @PayloadType
    val type: Int = ABOUT_CARD,

    val cmd: Int
) {

    var cardVO: CardVO? = null
    var cardToDoDTO: CardToDoDTO? = null
    var cardRelationDTO: CardRelationDTO? = null
    var attachmentName: String? = null
    var attachmentId: String? = null
    var labelId: String? = null
    var accountId: String? = null

    /**
     * 是否局部刷新
     * true 局部刷新
     * false 全局刷新
     */
    var isPartRefresh: Boolean = true

    constructor(cmd: Int) : this(ABOUT_CARD, cmd)

    companion object {
        /**
         * 卡片相关操作
         */
        const val ABOUT_CARD = 119

        // Derived as 119 - 1 = 118, just as ABOUT_AISLE_TITLE below is 117, keeping all codes
        // distinct.
        const val ABOUT_AISLE = ABOUT_CARD - 1

        const val ABOUT_AISLE_TITLE = ABOUT_CARD - 2

        /**
         * 标签相关操作
         */
        const val ABOUT_CARD_LABEL = ABOUT_CARD + 1

        /**
         * 成员相关操作
         */
        const val ABOUT_CARD_MEMBER = ABOUT_CARD + 2

        /**
         * 待办相关操作
         */
        const val ABOUT_CARD_TODO = ABOUT_CARD + 3

        /**
         * 附件相关操作
         */
        const val ABOUT_CARD_FILE = ABOUT_CARD + 4

        /**
         * 移除关联的卡片
         */
        const val ABOUT_CARD_REMOVE = ABOUT_CARD + 5

        /**
         * 添加关联的卡片
         */
        const val ABOUT_CARD_ADD = ABOUT_CARD + 6

        /**
         * 删除卡片
         */
        const val ABOUT_CARD_DELETE = ABOUT_CARD + 7

        // Limits type to these ten codes for lint only; with SOURCE retention nothing checks the
        // value at run time.
        @IntDef(
            ABOUT_CARD, ABOUT_AISLE, ABOUT_AISLE_TITLE,

            ABOUT_CARD_LABEL, ABOUT_CARD_MEMBER, ABOUT_CARD_TODO,
            ABOUT_CARD_FILE, ABOUT_CARD_REMOVE, ABOUT_CARD_ADD,
            ABOUT_CARD_DELETE
        )
        @Retention(AnnotationRetention.SOURCE)
        annotation class PayloadType
    }
}
