/*
 * Shows the onboarding pages before login. initData looks up the pager, the indicator and the
 * enter button. initListener creates the adapter and sets up a horizontal RecyclerView that snaps
 * one page at a time, with a circle indicator bound to it. afterInit then fills the adapter from
 * resources. Pressing the enter button opens the login route with a fade and closes the guide once
 * navigation arrives.
 */
package cn.valmeno.xrb.login.ui.activity

import android.content.res.Configuration
import android.widget.Button
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import androidx.viewpager.widget.ViewPager
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.RemoteSPUtils
import cn.valmeno.xrb.base.ui.activity.KBUIActivity
import cn.valmeno.xrb.base.ui.widget.indicator.RecyclerCirclePageIndicator
import cn.valmeno.xrb.base.ui.widget.recyclerviewpager.RecyclerViewPager
import cn.valmeno.xrb.login.LoginItem
import cn.valmeno.xrb.login.ui.GuideAdapter
import cn.valmeno.xrb.login.ui.R
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import io.reactivex.functions.Consumer

@Route(path = "/login/guide/index")
class GuideActivity : KBUIActivity() {
    private lateinit var adapter: GuideAdapter
    private lateinit var btnCenter: Button
    private lateinit var horizontalRecycler: RecyclerViewPager
    private lateinit var indicator: RecyclerCirclePageIndicator
    private var currentPage = 0
    private fun onEnterClick() {
        val activityOptionsCompat: ActivityOptionsCompat = ActivityOptionsCompat.makeCustomAnimation(
            this,
            android.R.anim.fade_in,
            android.R.anim.fade_out
        )
        // finish runs only in onArrival, so the guide stays open unless navigation reaches the
        // login screen.
        ARouter.getInstance().build("/login/index")
            .withOptionsCompat(activityOptionsCompat).navigation(
                this, object : NavCallback() {
                    override fun onArrival(postcard: Postcard) {
                        this@GuideActivity.finish()
                    }
                }
            )
    }

    /**
     * adapter is a lateinit assigned in initListener; if this ran first, reading it would throw
     * UninitializedPropertyAccessException.
     */
    override fun afterInit() {
        super.afterInit()
        val itemTitle: Array<String> = this.resources.getStringArray(R.array.login_array_guide_title)
        val itemDesc: Array<String> = this.resources.getStringArray(R.array.login_array_guide_desc)
        val itemImages =
            intArrayOf(
                R.drawable.login_icon_guide_first,
                R.drawable.login_icon_guide_second,
                R.drawable.login_icon_guide_third
            )
        val datas: MutableList<LoginItem> = ArrayList()
        // The title array sets the page count, so the description array and itemImages need at
        // least as many entries. With three images, a fourth title would throw
        // ArrayIndexOutOfBoundsException.
        for ((i, title) in itemTitle.withIndex()) {
            datas.add(LoginItem(title, itemDesc[i], itemImages[i]))
        }
        adapter.setList(datas)
    }

    override fun initData() {
        horizontalRecycler = findViewById<RecyclerViewPager>(R.id.rvRecycler)
        indicator = findViewById(R.id.indicator)
        btnCenter = findViewById(R.id.btn_enter)
    }

    override fun initListener() {
        setThrottledClickListener(btnCenter, Consumer<Any> { onEnterClick() })
        adapter = GuideAdapter()
        // Horizontal and not reversed, so page 0 is at the left.
        horizontalRecycler.setLayoutManager(LinearLayoutManager(this, RecyclerView.HORIZONTAL, false))
        horizontalRecycler.setAdapter(adapter)
        // PagerSnapHelper settles the list on exactly one page after each fling or drag, which
        // gives the paged behaviour that the indicator follows.
        val mSnapHelper: SnapHelper = PagerSnapHelper()
        mSnapHelper.attachToRecyclerView(horizontalRecycler)
        indicator.setAllCircleIndicator(true)
        indicator.setFillColor(ContextCompat.getColor(this, R.color.kb_app_color))
        indicator.setPageColor(ContextCompat.getColor(this, R.color.text_color_030E2C_9))
        indicator.setViewPager(horizontalRecycler)
        // The gap and radius are given in dp and converted to pixels through DensityUtils for this
        // screen.
        indicator.setGap(DensityUtils.dp2px(this, 10f))
        indicator.setRadius(DensityUtils.dp2px(this, 5f).toFloat())
        indicator.setOnPageListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                currentPage = position
            }
        })
    }

    override fun isWindowTranslucent(): Int {
        return R.layout.login_activity_guide
    }

    override fun translucentFull(): Boolean {
        return false
    }

    protected override fun preInit() {
        super.preInit()
        // Sets the status bar to light mode, which QMUI renders with dark icons and text.
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        RemoteSPUtils.init(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }
}
