/*
 * Optional filter fields; all default, so Filter() leaves every field null and trial false.
 */
package im.valmeno.xrb.http.operation

data class Filter(
    val tenantKey: String? = null,
    val planId: String? = null,
    val trial: Boolean = false,
    val expireTime: List<Long>? = null
)
