/*
 * Node-based list of search results that mixes cards and boards, with a full-span header and a
 * footer. init registers the providers and the child views whose clicks are forwarded.
 */
package cn.valmeno.xrb.board.ui.adapter

import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.domain.node.RootFooterNode
import cn.valmeno.xrb.board.ui.domain.node.RootNode
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode

class SearchRealtionAdapter(
    private val serviceToken: String,
    private val viewType: Int
) : BaseNodeAdapter(null) {

    init {
        addFullSpanNodeProvider(FilterHeaderProvider())
        addNodeProvider(SearchRelationCardNodeProvider(serviceToken, viewType))
        addNodeProvider(BoardInfoProvider(serviceToken, viewType))
        addFooterNodeProvider(FilterFooterProvider())
        addChildClickViewIds(R.id.check_box)
        addChildClickViewIds(R.id.tv_footer_title)
    }

    /**
     * Maps node class to the number that selects its provider. For example, a RootFooterNode
     * yields 3 and an unknown class yields -1; each number must equal its provider's itemViewType.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        return when (data[position]) {
            is RootNode -> {
                0
            }
            is ItemCardNode -> {
                1
            }
            is ItemBoardNode -> {
                2
            }
            is RootFooterNode -> {
                3
            }
            else -> -1
        }
    }

}
