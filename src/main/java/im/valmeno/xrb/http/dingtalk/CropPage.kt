/*
 * Serializable page of CropList entries, carrying paging counters alongside the list.
 */
package im.valmeno.xrb.http.dingtalk

import kotlinx.serialization.Serializable

@Serializable
data class CropPage(
    var number: Long,
    var size: Long,
   var total: Long,
   var pages: Long,
   var corpList: List<CropList>
)
