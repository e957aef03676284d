/*
 * Expandable group header whose children and optional footer are supplied at construction; the
 * footer is exposed through NodeFooterImp's footerNode.
 */
package cn.valmeno.xrb.board.ui.domain.node

import androidx.annotation.Keep
import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.entity.node.NodeFooterImp

/**
 * @property title String
 * @property childNode Collection<BaseNode>?
 * @property footerNod BaseNode
 * @property groupId String group根据此ID判断是否是同一组数据
 * @constructor
 */
@Keep
class RootNode(
    var title: String,
    override val childNode: MutableList<BaseNode>? = null,
    private var footerNod: BaseNode? = null,
) : BaseExpandNode(), NodeFooterImp {
    /**
     * Defaults to ID_NO_GROUP, so roots left unassigned all compare equal to each other.
     */
    var groupId: String = "ID_NO_GROUP"

    override val footerNode: BaseNode?
        get() = footerNod

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RootNode) return false
        return groupId == other.groupId
    }

    override fun hashCode(): Int {
        // The hash uses groupId alone, matching equals, so changes to the title or children never
        // alter it.
        return groupId.hashCode()
    }


}
