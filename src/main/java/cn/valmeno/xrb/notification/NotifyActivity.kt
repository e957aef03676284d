/*
 * Shows the user's notifications in two tabs, unread and all, each a NotificationListFragment
 * inside a ViewPager, with a top bar button that marks them read through NoticeFacade. initData
 * finds the views and wires the back and mark-read buttons. initListener then builds the pager and
 * posts loadNotices. loadNotices fills both lists first from the local data handed to its
 * Consumer, then from the subscribed server result. On failure it logs the error and lets each
 * list show its empty view.
 */
package cn.valmeno.xrb.notification

import android.view.View
import androidx.viewpager.widget.ViewPager
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.activity.KBLoginActivity
import cn.valmeno.xrb.base.ui.widget.viewpager.PagerItem
import cn.valmeno.xrb.base.ui.widget.viewpager.ViewPagerAdapter
import com.alibaba.android.arouter.facade.annotation.Route
import com.flyco.tablayout.SlidingTabLayout
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import io.reactivex.functions.Consumer

/**
 * 通知页：未读消息 / 全部消息两个列表，右上角全部已读
 */
@Route(path = "/notify/home")
class NotifyActivity : KBLoginActivity() {
    private val facade by lazy { NoticeFacade(lander.tag) }
    /**
     * Both fragments are created once with the activity, and the pager, the mark-read button and
     * the load callbacks all use these same instances.
     */
    private val unreadFragment = NotificationListFragment.newInstance(-2)
    private val allFragment = NotificationListFragment.newInstance(-1)

    private lateinit var topBar: QMUITopBarLayout
    private lateinit var tabLayout: SlidingTabLayout
    private lateinit var viewPager: ViewPager

    override fun translucentFull() = false

    override fun isWindowTranslucent() = R.layout.activity_notify

    override fun preInit() {
        super.preInit()
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }

    override fun initData() {
        topBar = findViewById(R.id.topbar)
        topBar.setTitle("通知")
        setThrottledClickListener(topBar.addLeftBackImageButton(), Consumer<Any> { finish() })
        setThrottledClickListener(topBar.addRightTextButton("全部已读", View.generateViewId()), Consumer<Any> {
            // Passes how many rows the unread list holds at the moment of the tap.
            facade.markReadByType(unreadFragment.getItemCount())
        })
        tabLayout = findViewById(R.id.tabLayout)
        viewPager = findViewById(R.id.viewPager)
    }

    override fun initListener() {
        val tabs = listOf(PagerItem("未读", unreadFragment), PagerItem("全部", allFragment))
        viewPager.adapter = ViewPagerAdapter(this, supportFragmentManager, tabs)
        // With only two pages, a limit of 2 keeps both fragments attached, so both lists can take
        // data whichever tab is showing.
        viewPager.offscreenPageLimit = 2
        tabLayout.setViewPager(viewPager)
        // The pages' lists exist once the pager has laid them out: load after that.
        viewPager.post { loadNotices() }
    }

    private fun loadNotices() {
        // The Consumer receives the local pair and the subscription receives the server pair; in
        // each pair, first feeds the unread tab and second feeds the all tab. addDisposable ties
        // the subscription to this activity.
        addDisposable(facade.observeDisplayData(Consumer { local ->
            unreadFragment.setNotices(local.first.toMutableList())
            allFragment.setNotices(local.second.toMutableList())
        }).subscribe({ server ->
            unreadFragment.onNoticesLoaded(server.first)
            allFragment.onNoticesLoaded(server.second)
        }, { e ->
            QtLog.logError("拉取通知消息失败," + e.localizedMessage)
            unreadFragment.showEmptyViewIfNeeded()
            allFragment.showEmptyViewIfNeeded()
        }))
    }
}
