/*
 * Leaf node with no children, holding an id, a type string, a mutable code and an optional
 * ComplexCardDTO that defaults to null.
 */
package cn.valmeno.xrb.board.ui.adapter

import androidx.annotation.Keep
import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO
import com.chad.library.adapter.base.entity.node.BaseNode

@Keep
class ItemRelationCardNode   constructor(val id:String, val type:String,var code:Int, var cardDTO:ComplexCardDTO?=null):
    BaseNode() {

    override val childNode: MutableList<BaseNode>? = null

}
