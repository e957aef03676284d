/*
 * FragmentPagerAdapter asks getItem for a page, which returns the stored fragment or instantiates
 * the class and stores the new fragment back in the PagerItem, so later calls reuse it.
 */
package cn.valmeno.xrb.base.ui.widget.viewpager

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * 由 PagerItem 列表提供页面和标题的适配器；只给了类的页面在第一次显示时按其参数创建并记回 PagerItem。
 */
class ViewPagerAdapter(
    private val context: Context,
    fragmentManager: FragmentManager,
    private val items: List<PagerItem>
    // the pages (KBUIFragment) start their lazy load on setUserVisibleHint, which this behaviour calls
) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT) {

    override fun getItem(position: Int): Fragment {
        val item = items[position]
        // The !! holds because PagerItem's constructors set either a fragment or a class;
        // Fragment.instantiate needs a public no-argument constructor and attaches args as the
        // fragment's arguments.
        return item.fragment ?: Fragment.instantiate(context, item.fragmentClass!!.name, item.args).also { item.fragment = it }
    }

    override fun getCount(): Int = items.size

    override fun getPageTitle(position: Int): CharSequence = items[position].title
}
