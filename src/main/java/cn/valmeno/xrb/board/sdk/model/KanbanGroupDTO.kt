/*
 * Holds a board group with its sort position, name, creation time, linked board ids and selection
 * and expansion flags; identity depends only on id.
 */
package cn.valmeno.xrb.board.sdk.model

/**
 * <p>分组实体
 */
class KanbanGroupDTO(
    val id: String,
    /**
     * 排序值
     */
    var position: Long = 0,
    /**
     * 名称
     */
    var name: String,
    /**
     * 创建时间
     */
    var gmtCreate: Long = 0,
    /**
     * 关联的看板ID列表
     */
    var kanbanIds: List<String>? = null
) {

    companion object {

        /**
         * Ids for the built-in groups made below; because equals checks only id, any group
         * carrying one of these ids equals the built-in one.
         */
        const val ID_ALL = "ID_ALL"
        const val ID_NO_GROUP = "ID_NO_GROUP"

        /**
         * 生成"全部"分组的数据
         */
        fun createAllGroup(): KanbanGroupDTO {
            return KanbanGroupDTO(ID_ALL, name = "全部")
        }

        /**
         * 生成未分组的分组数据
         */
        fun createNoGroup(kanbanIds: List<String>? = null): KanbanGroupDTO {
            return KanbanGroupDTO(ID_NO_GROUP, name = "未分组", kanbanIds = kanbanIds)
        }

    }

    /**
     * 是否选中
     */
    var isSelected: Boolean = false

    /**
     * 是否展开
     */
    var isOpen: Boolean = false

    /**
     * Name, position, board ids and the flags are ignored, so a group still matches by id after
     * they change.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && other is KanbanGroupDTO && id == other.id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

}
