/*
 * Supplies rows for a list-style menu from a fixed list of KanbanMenuInfo. Each row is a
 * MenuTextView showing menuText, with a bottom bar when the entry is selected. getView inflates a
 * row only when no recycled view is offered; otherwise it reuses the holder stored in the view's
 * tag.
 */
package cn.valmeno.xrb.board.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.domain.KanbanMenuInfo
import cn.valmeno.xrb.board.ui.widget.MenuTextView

class KanbanMenuAdapter(
    private val mContext: Context,
    private val data: List<KanbanMenuInfo>
) : BaseAdapter() {

    override fun getCount(): Int {
        return data.size
    }

    override fun getItem(position: Int): KanbanMenuInfo {
        return data[position]
    }

    /**
     * Ids are just positions, so they are not stable if the list changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    private class ViewHolder {
        internal var textView: MenuTextView? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val holder: ViewHolder
        val view: View
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.simple_list_item, parent, false)
            holder = ViewHolder()
            holder.textView = view.findViewById<View>(R.id.tv_content) as MenuTextView?
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        val info = getItem(position)
        // Both fields are set on every bind because a recycled view still carries the previous
        // item's values.
        holder.textView?.needBottomBar = info.isSelected
        holder.textView?.text = info.menuText
        return view
    }
}
