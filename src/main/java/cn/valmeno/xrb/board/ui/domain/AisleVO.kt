/*
 * Models one row in a multi-type aisle list: type, exposed as itemType, picks between a normal
 * aisle and the placeholder for adding an aisle that generateCreateAisle builds. Besides the full
 * card list it keeps a filtered list and a total count for filter mode. Equality and hashing use
 * only id and boardId, so aisles with different names, cards or positions still compare equal.
 */
package cn.valmeno.xrb.board.ui.domain

import androidx.annotation.IntDef

import com.chad.library.adapter.base.entity.MultiItemEntity

class AisleVO @JvmOverloads constructor(
    val id: String = "",
    val boardId: String = "",
    var name: String? = null,

    var isArchived: Boolean = false,
    var position: Long = 0,
    val type: Int = TYPE_AISLE
) : MultiItemEntity {
    var cardVOList: MutableList<CardVO> = mutableListOf()

    /**
     *  过滤过后的卡片数据
     */
    var filterCardVOList: MutableList<CardVO> = mutableListOf()

    /**
     *  过滤状态下 该泳道下共有多少个卡片
     */
    var totalCardMember: Int = 0

    var filterMode: Boolean = false

    companion object {
        /**
         * 普通泳道，具有操作权限
         */
        const val TYPE_AISLE = 1

        /**
         * 新增泳道视图，在开启编辑模式时，添加泳道操作的视图
         */
        const val TYPE_CREATE = 2

        @JvmStatic
        fun generateCreateAisle(): AisleVO {
            // The placeholder gets an empty id and boardId, so it equals any other AisleVO whose
            // id and boardId are both empty.
            return AisleVO(type = TYPE_CREATE)
        }

    }

    override fun equals(other: Any?): Boolean {
        return other != null && other is AisleVO && this.id == other.id && this.boardId == other.boardId
    }

    @IntDef(TYPE_AISLE, TYPE_CREATE)
    @Retention(AnnotationRetention.SOURCE)
    annotation class ListType

    override val itemType: Int
        get() = type

    override fun hashCode(): Int {
        // The hash is the sum of the id and boardId hashes, so equal objects share a hash even when
        // either is empty.
        return id.hashCode() + boardId.hashCode()
    }
}
