/*
 * Plain, non-serializable holder for one goods entry and its items.
 */
package im.valmeno.xrb.http.operation

data class DingTalkGoods(
    val goodsName: String,
    val goodsCode: String,
    val dingTalkItemList: List<DingTalkItem>
)
