/*
 * Serializable reply holding a list of admin users and a hasMore flag.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class AllAppAdminR(val resultList: List<FeiShuAppAdminUser>, val hasMore: Boolean)
