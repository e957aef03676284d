/*
 * Pay sync response; when absent from the payload, plan decodes as null and trial as false.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class UserPaySyncR(
    //付费状态
    val status: String,
    //付费计划
    val plan: PlanData? = null,
    //是否试用
    val trial: Boolean = false,
    //过期时间
    val expireTime: Long
)
