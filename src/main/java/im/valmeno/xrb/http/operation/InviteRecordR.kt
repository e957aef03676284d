/*
 * Serializable response whose record list defaults to empty when the field is absent.
 */
package im.valmeno.xrb.http.operation

import kotlinx.serialization.Serializable

@Serializable
data class InviteRecordR(
	val recordList: List<RecordInfo> = listOf()
)
