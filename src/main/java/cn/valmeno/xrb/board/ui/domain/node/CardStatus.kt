/*
 * Wraps an integer card status with value equality, so two instances holding the same status
 * compare equal and hash alike.
 */
package cn.valmeno.xrb.board.ui.domain.node

import androidx.annotation.Keep

@Keep
class CardStatus(val status: Int) {
    override fun equals(other: Any?): Boolean {
        return other != null && other is CardStatus && this.status == other.status
    }

    override fun hashCode(): Int =status.hashCode()


    companion object{
        const val CARD_STATUS_COMPLETE=1
        const val CARD_STATUS_UNCOMPLETE=0
    }
}
