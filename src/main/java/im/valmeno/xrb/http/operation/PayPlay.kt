package im.valmeno.xrb.http.operation

/**
 * 飞书付费计划对象
 *
 * @property id 计划id
 * @property name 计划名称
 * @property level 计划级别
 * @property promise 计划权益
 * @property feishuPlanId 飞书计划id
 * @property [description] 描述
 * @property gmtCreateTime 创建时间
 */
data class PayPlay(
    val id: String,
    val name: String,
    val level: Int,
    val promise: List<String>,
    val feishuPlanId: String? = null,
    val description: String? = null,
    val gmtCreateTime: Long? = null
)
