/*
 * Each deadline bucket pairs a negative integer code, -1 through -5, with a display description.
 */
package cn.valmeno.xrb.board.ui.domain.node

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
enum class CardDeadLineType(val type: Int, val description: String) {
    CARD_DEADLINE_EXPIRED(-1, "已过期"),
    CARD_DEADLINE_DUE_TODAY(-2, "今天到期"),
    CARD_DEADLINE_DUE_THIS_WEEK(-3, "本周到期"),
    CARD_DEADLINE_DUE_NEXT_WEEK(-4, "下周到期"),
    CARD_DEADLINE_NO_DATE_DUE(-5, "无到期日")
}
