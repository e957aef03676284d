/*
 * Models one related item, either a kanban or a card, as an entry in a multi-type adapter list. It
 * carries its MixInfo and a load status, and toRelationVO turns a MixInfo into a finished entry.
 */
package cn.valmeno.xrb.board.ui.domain

import com.chad.library.adapter.base.entity.MultiItemEntity
import im.valmeno.xrb.http.kanban.MixInfo

/**
 * @param itemType 关联项的类型，项目或卡片
 * @param mixInfo 关联项的数据
 * @param status 关联项的加载状态
 */
class RelationVO(
    override val itemType: Int = 0,
    val mixInfo: MixInfo,
    val status: Int = 0
) : MultiItemEntity {

    companion object {
        /**
         * 关联项的类型
         */
        const val TYPE_KANBAN = 0
        const val TYPE_CARD = 1

        /**
         * 关联卡片回显的的Item，状态是 补充加载完整的卡片数据
         */
        const val TYPE_VO_LOADING = 0
        const val TYPE_VO_COMPLETE = 1
    }
}

// 将 MixInfo 转换为已加载完成的 RelationVO
fun MixInfo.toRelationVO(): RelationVO {
    // Any type string other than "kanban" is mapped to TYPE_CARD.
    val itemType = if (this.type == "kanban") RelationVO.TYPE_KANBAN else RelationVO.TYPE_CARD
    return RelationVO(itemType, this, status = RelationVO.TYPE_VO_COMPLETE)
}
