/*
 * Wraps one BoardDTO as a leaf node with no children and a mutable checked flag that starts false.
 */
package cn.valmeno.xrb.board.ui.adapter

import androidx.annotation.Keep
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import com.chad.library.adapter.base.entity.node.BaseNode

@Keep
class ItemBoardNode  constructor( val boardDTO:BoardDTO):
    BaseNode() {

    override val childNode: MutableList<BaseNode>? = null

    var checked = false

}
