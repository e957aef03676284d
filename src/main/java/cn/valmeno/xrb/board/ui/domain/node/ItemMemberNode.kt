/*
 * Leaf list node wrapping one user, with a mutable selection flag and no child nodes.
 */
package cn.valmeno.xrb.board.ui.domain.node

import androidx.annotation.Keep
import cn.valmeno.xrb.user.sdk.UserDTO
import com.chad.library.adapter.base.entity.node.BaseNode

@Keep
class ItemMemberNode(val userDTO: UserDTO) : BaseNode() {
    var isSelected: Boolean = false
    override val childNode: MutableList<BaseNode>? = null
}
