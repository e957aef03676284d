/*
 * Serializable response grouping widget cards into today, week and expired sets, each pairing a
 * total count with its card list.
 */
package im.valmeno.xrb.http.feishu

import im.valmeno.xrb.http.user.model.AuthToken
import kotlinx.serialization.Serializable

@Serializable
data class FeiShuWidgetInfoR(

    /** 今日卡片总数 **/
    val todayTotalCount: Long,

    /** 今日卡片数据 **/
    var todayList: List<FeiShuWidgetCardInfo>,

    /** 周卡片总数 **/
    val weekTotalCount: Long,

    /** 周卡片数据**/
    var weekList: List<FeiShuWidgetCardInfo>,

    /** 已过期卡片总数 **/
    val expiredTotalCount: Long,

    /** 已过期卡片数据 **/
    var expiredList: List<FeiShuWidgetCardInfo>,

    /** token **/
    val token: AuthToken? = null,

    /** accountId **/
    val accountId: String
)
