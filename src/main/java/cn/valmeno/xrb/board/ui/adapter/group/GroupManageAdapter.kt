/*
 * Binds group names into swipeable rows and colors the entry with id ID_NO_GROUP differently from
 * ordinary groups.
 */
package cn.valmeno.xrb.board.ui.adapter.group

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.valmeno.xrb.base.ui.widget.swipe.KBUISwipeViewHolder
import cn.valmeno.xrb.base.ui.widget.swipe.SwipeHelper
import cn.valmeno.xrb.board.sdk.model.KanbanGroupDTO
import cn.valmeno.xrb.board.ui.R
import com.chad.library.adapter.base.BaseQuickAdapter

class GroupManageAdapter protected constructor() :
    BaseQuickAdapter<KanbanGroupDTO, KBUISwipeViewHolder>(0) {

    /**
     * Both helpers are handed to each holder as they are at creation time, including when null.
     */
    private var leftSwipeHelper: SwipeHelper? = null

    private var rightSwipeHelper: SwipeHelper? = null

    override fun convert(holder: KBUISwipeViewHolder, item: KanbanGroupDTO, payloads: List<Any>) {
        super.convert(holder, item, payloads)
    }

    override fun convert(holder: KBUISwipeViewHolder, item: KanbanGroupDTO) {
        val textView: TextView = holder.getView(R.id.tv_group_name)
        textView.text = item.name
        // The ID_NO_GROUP entry gets a fixed color; every other group uses the text color from
        // resources.
        if (item.id == "ID_NO_GROUP") {
            textView.setTextColor(Color.parseColor("#FAAD14"))
        } else {
            textView.setTextColor(ContextCompat.getColor(context, R.color.text_color_030E2C_85))
        }
    }

    /**
     * The left helper is added before the right helper on each new holder.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): KBUISwipeViewHolder {
        val onCreateDefViewHolder = super.onCreateDefViewHolder(parent, viewType)
        onCreateDefViewHolder.addSwipeHelper(leftSwipeHelper)
        onCreateDefViewHolder.addSwipeHelper(rightSwipeHelper)
        return onCreateDefViewHolder
    }
}
