/*
 * Serializable message body that sets how one card on a kanban board repeats, with the command
 * code, version and the repeatMethod string values kept as companion constants.
 */
package im.valmeno.xrb.msg.mo.card

import im.valmeno.xrb.msg.mo.AbstractBody
import kotlinx.serialization.Serializable

@Serializable
data class KBCardReplayUpdateMO(
    val kanbanId: String,
    val id: String,
    val repeatMethod: String
) : AbstractBody() {

    companion object {

        /**
         * CMD and VER identify this body type; CardRelationMO uses the next code, 2223.
         */
        const val CMD = 2222
        const val VER = 1

        /**
         * 从不
         */
        const val METHOD_NEVER = "never"

        /**
         * 每天
         */
        const val METHOD_EVERY_DAY = "everyDay"

        /**
         * 每周
         */
        const val METHOD_WEEKLY = "weekly"

        /**
         * 每个工作日
         */
        const val METHOD_WORKING_DAY = "workingDay"

        /**
         * 每个月
         */
        const val METHOD_PER_MONTH = "perMonth"

        /**
         * 每年
         */
        const val METHOD_PER_YEAR = "perYear"
    }
}
