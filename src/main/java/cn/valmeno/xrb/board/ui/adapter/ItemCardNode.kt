/*
 * Wraps one ComplexCardDTO as a leaf node with no children and a mutable checked flag that starts
 * false.
 */
package cn.valmeno.xrb.board.ui.adapter

import androidx.annotation.Keep
import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO
import com.chad.library.adapter.base.entity.node.BaseNode

@Keep
class ItemCardNode  constructor(val cardDTO:ComplexCardDTO):
    BaseNode() {

    override val childNode: MutableList<BaseNode>? = null

    var checked = false

}
