/*
 * Sorts cards by deadline, earliest first, and on equal deadlines puts the later-created card
 * first; a deadline of 0 is compared like any other value.
 */
package cn.valmeno.xrb.board.sdk.model

import java.util.Comparator

class ComparatorImpl() : Comparator<ComplexCardDTO> {

    /**
     * 第1条件：截止时间，先到截止时间优先于后到
     * 第2条件：截止时间相同时看创建时间，后创建的优先
     */
    override fun compare(o1: ComplexCardDTO, o2: ComplexCardDTO): Int {
        val deadlineDv = o1.gmtDeadline - o2.gmtDeadline
        if (deadlineDv > 0) {
            return 1
        } else if (deadlineDv == 0L) {
            val createDv = o1.gmtCreate - o2.gmtCreate
            // The sign is reversed on purpose: gmtCreate 200 against 100 returns -1, so the newer
            // card comes first.
            return if (createDv > 0) {
                -1
            } else if (createDv == 0L) {
                0
            } else {
                1
            }
        } else {
            return -1
        }
    }
}
