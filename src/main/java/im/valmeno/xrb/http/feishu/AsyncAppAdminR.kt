/*
 * Serializable reply whose only field is the string jobId.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class AsyncAppAdminR(val jobId: String)
