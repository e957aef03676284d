/*
 * Serializable filter conditions whose fields all default to null, so a caller sets only the ones
 * it needs.
 */
package im.valmeno.xrb.http.operation

import kotlinx.serialization.Serializable

@Serializable
data class FilterConditions(
	val phone: String? = null,
	val banliNumber: String? = null,
	val name: String? = null,
	val sql: String? = null,
	val bson: String? = null,
	val tenantKey: String? = null,

	val gteCreateTime: Long? = null,
	val lteCreateTime: Long? = null
)
