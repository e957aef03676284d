/*
 * Plain RecyclerView adapter that shows group names in QMUI swipe rows inflated from
 * item_group_manage_view, with the same left and right swipe actions added to every row.
 */
package cn.valmeno.xrb.board.ui.adapter.group

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.board.sdk.model.KanbanGroupDTO
import cn.valmeno.xrb.board.ui.R
import com.qmuiteam.qmui.recyclerView.QMUISwipeViewHolder
import com.qmuiteam.qmui.recyclerView.QMUISwipeAction

class GroupManageAdapter2  : RecyclerView.Adapter<QMUISwipeViewHolder>() {

    private lateinit var groups: List<KanbanGroupDTO>

    private var leftSwipeHelper: QMUISwipeAction? = null

    private var rightSwipeHelper: QMUISwipeAction? = null



    /**
     * Looks up the name view on every bind instead of caching it in the holder.
     */
    override fun onBindViewHolder(holder: QMUISwipeViewHolder, position: Int) {
        val view: TextView = holder.itemView.findViewById(R.id.tv_group_name)
        view.setText(groups[position].name)
    }

    /**
     * Reads groups, so it must be assigned before the list first asks for its count.
     */
    override fun getItemCount(): Int {
        return groups.size
    }

    /**
     * Inflates with the parent for layout params but without attaching to it; the two actions are
     * then added in left-then-right order.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QMUISwipeViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_group_manage_view, parent, false)
        val swipeViewHolder = QMUISwipeViewHolder(view)
        swipeViewHolder.addSwipeAction(leftSwipeHelper)
        swipeViewHolder.addSwipeAction(rightSwipeHelper)
        return swipeViewHolder
    }


}
