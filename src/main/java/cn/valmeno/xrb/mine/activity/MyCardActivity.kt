/*
 * Shows the user's cards in two tabs, attended and created, each a CardListFragment built with
 * index 0 or 1. initData finds the views. initListener builds the tabs, attaches a
 * ViewPagerAdapter and links the SlidingTabLayout to the ViewPager. onActivityResult passes
 * results on to each tab's fragment.
 */
package cn.valmeno.xrb.mine.activity

import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.valmeno.xrb.base.ui.activity.KBLoginActivity
import cn.valmeno.xrb.base.ui.widget.viewpager.PagerItem
import cn.valmeno.xrb.base.ui.widget.viewpager.ViewPagerAdapter
import cn.valmeno.xrb.mine.R
import cn.valmeno.xrb.mine.fragment.CardListFragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.flyco.tablayout.SlidingTabLayout
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import io.reactivex.functions.Consumer

@Route(path = "/mine/myCard/index")
class MyCardActivity : KBLoginActivity() {

    private lateinit var topBar: QMUITopBarLayout

    private lateinit var tabLayout: SlidingTabLayout

    private lateinit var viewPager: ViewPager

    /**
     * Holds the PagerItems in tab order; the adapter and the onActivityResult forwarding both read
     * from this list.
     */
    private val tabs = mutableListOf<PagerItem>()

    private lateinit var pagerAdapter: FragmentPagerAdapter

    override fun translucentFull(): Boolean {
        return false
    }

    /**
     * Returns the my-card layout resource id to the base class.
     */
    override fun isWindowTranslucent() = R.layout.mine_activity_my_card

    private fun initTopBar() {
        topBar = findViewById(R.id.topbar)
        topBar.setTitle(R.string.mine_my_card_page_title)
        topBar.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white))
        setThrottledClickListener(topBar.addLeftBackImageButton(), Consumer<Any> { finish() })
    }

    override fun initData() {
        initTopBar()
        viewPager = findViewById(R.id.viewPager)
        tabLayout = findViewById(R.id.tabLayout)
    }

    override fun preInit() {
        super.preInit()
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }

    override fun initListener() {

        // The argument selects the list: 0 for the attended tab and 1 for the created tab.
        tabs.add(PagerItem(getString(R.string.mine_my_card_page_tab_attended), CardListFragment.newInstance(0)))
        tabs.add(PagerItem(getString(R.string.mine_my_card_page_tab_created), CardListFragment.newInstance(1)))

        // Built with supportFragmentManager, so the tab fragments are children of this activity.
        pagerAdapter = ViewPagerAdapter(this, supportFragmentManager, tabs)

        viewPager.adapter = pagerAdapter
        // With two tabs, a limit of 2 keeps both pages attached, so switching tabs does not
        // rebuild a list.
        viewPager.offscreenPageLimit = 2
        tabLayout.setViewPager(viewPager)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Fragments are reached through the PagerItems, so the list must be filled before a result
        // arrives; a null fragment is skipped.
        tabs.forEach {
            it.fragment?.onActivityResult(requestCode, resultCode, data)
        }
    }
}
