/*
 * One named, coded item line with its count, listed inside goods.
 */
package im.valmeno.xrb.http.operation

data class DingTalkItem(
    val itemName: String,
    val itemCode: String,
    val count: Int
)
