/*
 * Leaf list node for one deadline bucket, with a mutable selection flag and a timestamp defaulting
 * to -1.
 */
package cn.valmeno.xrb.board.ui.domain.node

import androidx.annotation.Keep
import com.chad.library.adapter.base.entity.node.BaseNode

@Keep
class ItemCardDeadLineTypeNode(val cardDeadLineType: CardDeadLineType) :
    BaseNode() {
    var isSelected = false


    var currentTime: Long = -1L;

    override val childNode: MutableList<BaseNode>? = null
}
