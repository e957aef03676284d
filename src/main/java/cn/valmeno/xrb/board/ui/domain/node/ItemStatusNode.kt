/*
 * Leaf list node for one card status, holding a selection flag and a timestamp that defaults to 0.
 */
package cn.valmeno.xrb.board.ui.domain.node

import androidx.annotation.Keep
import com.chad.library.adapter.base.entity.node.BaseNode

@Keep
class ItemStatusNode(val cardStatus:CardStatus) :
    BaseNode() {
    var isSelected = false

    override val childNode: MutableList<BaseNode>? = null

    //当前时间
    var currentTime: Long = 0L;

}
