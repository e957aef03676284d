/*
 * Tree adapter for a card's relations: root nodes render as full-span divider headers, card and
 * board relation nodes get their own providers, and footer nodes render the add-relation footer.
 * The service token and level go to every provider except the header at construction. The role
 * setter pushes the view mode to the card, board and footer providers.
 */
package cn.valmeno.xrb.board.ui.adapter

import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.domain.node.RootFooterNode
import cn.valmeno.xrb.board.ui.domain.node.RootNode
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode

class CardRelationAdapter(private val serviceToken: String, private val level: Int) :
    BaseNodeAdapter() {

    init {
        addFullSpanNodeProvider(DividerHeaderProvider())
        addNodeProvider(RelationCardProvider(serviceToken, level))
        addNodeProvider(RelationBoardProvider(serviceToken, level))
        addFooterNodeProvider(RelationFooterProvider(serviceToken, level))

        addChildClickViewIds(R.id.tv_footer_title)
        addChildClickViewIds(R.id.btn_add_relation)
        addChildClickViewIds(R.id.iv_relation_quick_opr)
    }

    /**
     * The initial value is stored without running the setter, so providers only receive a role on
     * a later assignment.
     */
    var role = "observer"
        set(value) {
            field = value
            (getItemProvider(TYPE_RELATION_CARD) as? RelationCardProvider)?.setViewMode(value)
            (getItemProvider(TYPE_RELATION_BOARD) as? RelationBoardProvider)?.setViewMode(value)
            (getItemProvider(TYPE_FOOTER_ADD_RELATION) as? RelationFooterProvider)?.mode =
                field
        }

    /**
     * Unrecognised node types map to -1, which no registered provider uses.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        return when (data[position]) {
            is RootNode -> TYPE_HEADER
            is ItemRelationCardNode -> TYPE_RELATION_CARD
            is ItemRelationBoardNode -> TYPE_RELATION_BOARD
            is RootFooterNode -> TYPE_FOOTER_ADD_RELATION
            else -> -1
        }
    }

    companion object {
        private const val TYPE_HEADER = 1
        private const val TYPE_RELATION_CARD = 2
        private const val TYPE_RELATION_BOARD = 3
        private const val TYPE_FOOTER_ADD_RELATION = 4
    }
}
