package im.valmeno.xrb.http.operation

import kotlinx.serialization.Serializable

/**
 * Like UserPayPlanUpdateQ, but addTime, addTimeType and date may be null, and it has no METHOD or
 * URL.
 */
@Serializable
data class UserPayPlanUpdateQ2(
    //set of the receiver of the add operation
    val accountIds: List<String>,
    //plan id
    val planId: String,
    //whether the added plan is a trial
    val trial: Boolean,
    //flag of the module which the operation come from
    val source: String,
    //duration added to the plan
    val addTime: Int?,
    //unit of addTime
    val addTimeType: String?,
    val date: Long?
)
