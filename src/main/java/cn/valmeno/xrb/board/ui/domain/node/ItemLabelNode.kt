/*
 * Leaf list node wrapping one board label with a mutable selection flag; childNode is always null.
 */
package cn.valmeno.xrb.board.ui.domain.node

import androidx.annotation.Keep
import cn.valmeno.xrb.board.sdk.model.BoardLabelDTO
import com.chad.library.adapter.base.entity.node.BaseNode

@Keep
class ItemLabelNode(val labelDTO: BoardLabelDTO) : BaseNode() {
    var isSelected: Boolean = false
    override val childNode: MutableList<BaseNode>? = null
}
