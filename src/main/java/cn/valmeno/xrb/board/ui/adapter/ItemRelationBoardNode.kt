/*
 * Leaf node holding an id, a type string, a mutable code and an optional BoardDTO that defaults to
 * null.
 */
package cn.valmeno.xrb.board.ui.adapter

import androidx.annotation.Keep
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import com.chad.library.adapter.base.entity.node.BaseNode

@Keep
class ItemRelationBoardNode   constructor(val id:String, val type:String,var code:Int, var boardDTO:BoardDTO?=null):
    BaseNode() {

    override val childNode: MutableList<BaseNode>? = null

}
