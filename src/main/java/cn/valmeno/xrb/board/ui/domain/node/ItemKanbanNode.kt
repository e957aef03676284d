/*
 * Leaf list node wrapping an optional board, with equality keyed on the board id when both sides
 * hold a board.
 */
package cn.valmeno.xrb.board.ui.domain.node

import androidx.annotation.Keep
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import com.chad.library.adapter.base.entity.node.BaseNode

@Keep
class ItemKanbanNode(bResp: BoardDTO?=null) : BaseNode() {
    var showArrow: Boolean = false
    val boardDTO = bResp
    override val childNode: MutableList<BaseNode>? = null

    override fun equals(other: Any?): Boolean {
        if (other== null || other !is ItemKanbanNode){
            return false;
        }
        if (this.boardDTO!=null&&other.boardDTO!=null){
        return this.boardDTO.id.equals(other.boardDTO.id)}
        // If either side has no board, equality falls back to BaseNode's.
        return super.equals(other)
    }

    override fun hashCode(): Int {
       // Nodes without a board or id hash to 0; equal ids give equal hashes, matching equals.
       return this.boardDTO?.id?.hashCode()?:0
    }
}
