/*
 * Childless footer node with a default title and an isCollapse flag that starts true.
 */
package cn.valmeno.xrb.board.ui.domain.node

import androidx.annotation.Keep
import com.chad.library.adapter.base.entity.node.BaseNode

@Keep
class RootFooterNode(
    val title: String = "展开更多", override val childNode: MutableList<BaseNode>? = null,
) : BaseNode() {
    var isCollapse:Boolean=true
}
