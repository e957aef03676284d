/*
 * Pay plan record without serialization; only startTime is mutable, and it defaults to zero.
 */
package im.valmeno.xrb.http.operation

data class UserPayPlan(
    val id: String,
    val name: String,
    val trial: Boolean,
    val expireTime: Long,
    var startTime: Long = 0
)
