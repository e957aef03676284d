package cn.valmeno.xrb.board.sdk.model

import android.graphics.drawable.Drawable

/**
 * <p>
 * 聚合数据实体
 */
class ComplexCardDTO : CardDTO(), Comparable<ComplexCardDTO> {

    /**
     * 卡片所属看板名
     */
    var boardName: String? = null

    /**
     * 卡片所属走廊名
     */
    var aisleName: String? = null

    /**
     * 走廊归档状态
     */
    var aisleArchived: Boolean = false

    /**
     * 看板颜色
     */
    var themeColor: Int = 0

    /**
     * 看板归档状态
     */
    var boardArchived: Boolean = false

    /**
     * 颜色对应的 Drawable 缓存
     */
    var colorCache: Map<Int, Drawable>? = null

    /**
     * 卡片Item高度
     */
    var itemHeight = 0

    // 任务排序：有截止时间时比较截止时间，无截止时间时比较更新时间
    override fun compareTo(other: ComplexCardDTO): Int {
        // This card's deadline picks the compared field; a card with a deadline always sorts
        // before a card without one.
        if (gmtDeadline <= 0) {
            if (other.gmtDeadline > 0) {
                return 1
            }
            // 本人无截止时间，比较更新时间
            val modifyDv = gmtModify - other.gmtModify
            // No deadline means gmtModify ascending: this modified at 100 against 200 gives -1,
            // placing this first.
            return when {
                modifyDv > 0 -> {
                    1
                }
                modifyDv == 0L -> {
                    0
                }
                else -> {
                    -1
                }
            }
        } else {
            // 本人有截止时间，比较截止时间
            if (other.gmtDeadline <= 0) {
                return -1
            }
            val deadlineDv = other.gmtDeadline - gmtDeadline
            // Operands are reversed, so deadlines sort descending: this 100 against other 200
            // gives 1, placing this after.
            return when {
                deadlineDv > 0 -> {
                    1
                }
                deadlineDv == 0L -> {
                    0
                }
                else -> {
                    -1
                }
            }
        }
    }
}
