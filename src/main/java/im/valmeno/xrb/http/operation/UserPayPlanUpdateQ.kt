package im.valmeno.xrb.http.operation

/**
 * Request for METHOD on URL; addTime is counted in the unit named by addTimeType, and both are
 * required here.
 */
data class UserPayPlanUpdateQ(
        //set of the receiver of the add operation
        val accountIds: List<String>,
        //plan id
        val planId: String,
        //whether the added plan is a trial
        val trial: Boolean,
        //flag of the module which the operation come from
        val source: String,
        //duration added to the plan
        val addTime: Int,
        //unit of addTime
        val addTimeType: String
){
    companion object{
        const val METHOD = "POST"
        const val URL = "operation/user/pay/plan"
    }
}
