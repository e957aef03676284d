package cn.valmeno.xrb.board.ui.domain.node

import androidx.annotation.Keep

/**
 * @property title String
 * @property childNode MutableList<ItemKanbanNode>
 * @property groupId String group根据此ID判断是否是同一组数据
 * @constructor
 */
@Keep
class RootNode2(
    var title: String,
    val childNode: MutableList<ItemKanbanNode>
) {
    /**
     * Every instance starts with this shared default, so hashes collide until a real group is set.
     */
    var groupId: String = "ID_NO_GROUP"

    //与 groupId 相同的 RootNode2 视为相等
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RootNode2) return false
        return groupId == other.groupId
    }

    /**
     * groupId is mutable; changing it while stored in a hash set breaks lookup.
     */
    override fun hashCode(): Int {
        return groupId.hashCode()
    }


}
