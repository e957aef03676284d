package im.valmeno.xrb.http.operation

/**
 * 用户实体
 *
 * @property accountId 用户id
 * @property planList 已续费的计划
 */
data class PayUser(
    val accountId: String,
    val planList: List<UserPayPlan>
)
