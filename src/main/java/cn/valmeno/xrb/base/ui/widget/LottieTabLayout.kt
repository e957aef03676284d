/*
 * Bottom tab bar whose tabs each show a Lottie animation loaded from an asset named by the tab
 * title. setTabData stores the titles and rebuilds one inflated view per title inside a 55dp
 * LinearLayout pinned to the bottom. Each view loads its composition asynchronously and gets a
 * click handler. A tab switch goes through setCurrentTab, which records the previous tab and plays
 * segments from tabSizes on both the old and the new tab. Positions index tabSizes directly, so
 * the tab count must stay within its four pairs.
 */
package cn.valmeno.xrb.base.ui.widget

import android.content.Context
import android.content.res.Configuration
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Pair
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.R
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieListener
import com.qmuiteam.qmui.layout.QMUIFrameLayout

class LottieTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : QMUIFrameLayout(context, attrs, defStyle) {

    /**
     * Called only from the click handler: onTabSelect with the new and previous position, or
     * onTabReselect for the selected tab. setCurrentTab alone does not call it.
     */
    var mOnTabSelectListener: OnTabSelectListener? = null
    /** 各 tab 动画的帧区间 (first, second)  */
    private val tabSizes = ArrayList<Pair<Int, Int>>()
    private val tabContext: Context = context
    private var currentTab = 0
    private var tabCount = 0
    private val tabTitles = ArrayList<String>()
    private val tabContainer = LinearLayout(context)
    /**
     * The tab selected before the latest setCurrentTab; it plays its first..second segment and is
     * passed to onTabSelect as lastPosition.
     */
    private var lastTab = 0
    private val initSetMap = SparseArray<Boolean>()


    init {
        // Lets this view's own drawing run, and turning off child and padding clipping lets tab
        // content draw outside the 55dp bar.
        setWillNotDraw(false)
        clipChildren = false
        clipToPadding = false
        val tabLayoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 55f))
        tabLayoutParams.gravity = Gravity.BOTTOM
        addView(tabContainer, tabLayoutParams)
        // Pairs are in tab order; setupTab, updateTabAnimation and onConfigurationChanged look
        // them up by tab position.
        tabSizes.add(Pair(20, 25))
        tabSizes.add(Pair(16, 29))
        tabSizes.add(Pair(19, 24))
        tabSizes.add(Pair(16, 27))
        val mTrianglePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    }

    /**
     * Narrows playback to startFrame..endFrame. A running animation is cancelled first so that
     * playAnimation starts again within the new range.
     */
    private fun playSegment(animationView: LottieAnimationView, startFrame: Int, endFrame: Int) {
        animationView.setMinAndMaxFrame(startFrame, endFrame)
        if (animationView.isAnimating) {
            animationView.cancelAnimation()
        }
        animationView.playAnimation()
    }

    /**
     * With the pairs set in init, switching from tab 0 to tab 1 plays frames 20..25 on tab 0 and
     * 0..16 on tab 1. If lastTab equals currentPosition, the second call resets that same view's
     * range, so only 0..first plays.
     */
    private fun updateTabAnimation(currentPosition: Int) {
        // 上一个选中的 tab 播放 first 到 second 区间
        val oldView = tabContainer.getChildAt(lastTab)
        if (oldView != null) {
            val oldAnimationView = oldView.findViewById<LottieAnimationView>(R.id.animationView)
            if (oldAnimationView != null) {
                val oldPair = tabSizes.get(lastTab)
                playSegment(oldAnimationView, oldPair.first, oldPair.second)
            }
        }
        // 当前 tab 从 0 播放到 first
        val newView = tabContainer.getChildAt(currentPosition)
        if (newView != null) {
            val newAnimationView = newView.findViewById<LottieAnimationView>(R.id.animationView)
            if (newAnimationView != null) {
                playSegment(newAnimationView, 0, tabSizes.get(currentPosition).first)
            }
        }
    }

    /** 返回指定 tab 的消息提示 view，越界时取最后一个  */
    fun getMsgTip(position: Int): DigitalMsgView {
        var position = position
        // Only positions at or above tabCount are clamped. With 4 tabs, position 9 gives tab 3's
        // tip.
        if (position >= tabCount) {
            position = tabCount - 1
        }
        val tabView = tabContainer.getChildAt(position)
        return tabView.findViewById(R.id.rtv_msg_tip)
    }

    fun hideMsgTip(position: Int) {
        var position = position
        if (position >= tabCount) {
            position = tabCount - 1
        }
        val tabView = tabContainer.getChildAt(position)
        val tipView = tabView.findViewById<View>(R.id.rtv_msg_tip) ?: return
        tipView.visibility = View.GONE
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // 配置变化后重设各 tab 的动画进度
        if (DeviceUtils.isTablet(context)) {
            for (i in 0 until tabCount) {
                val tabView = tabContainer.getChildAt(i)
                if (tabView != null) {
                    val animationView = tabView.findViewById<LottieAnimationView>(R.id.animationView)
                    if (animationView != null) {
                        if (i == currentTab) {
                            val pair = tabSizes[currentTab]
                            val start = pair.first
                            val end = pair.second
                            val progress = start * 1.0f / end
                            QtLog.logWarn("LottieAnimationView progress is $progress")
                            animationView.setProgress(progress)
                        } else {
                            animationView.progress = 1f
                        }
                    }
                }
            }
        }
    }

    fun setCurrentTab(currentTab: Int) {
        // lastTab must be saved before currentTab is overwritten, because updateTabAnimation and
        // the click handler read it as the previous tab.
        this.lastTab = this.currentTab
        this.currentTab = currentTab
        updateTabAnimation(currentTab)
    }

    fun setTabData(tabEntitys: List<String>?) {
        // Throws before the old titles are cleared, so a rejected call leaves the current tabs in
        // place.
        if (tabEntitys == null || tabEntitys.isEmpty()) {
            throw IllegalStateException("TabEntitys can not be NULL or EMPTY !")
        }
        tabTitles.clear()
        tabTitles.addAll(tabEntitys)
        refreshTabs()
    }

    private fun refreshTabs() {
        tabContainer.removeAllViews()

        tabCount = tabTitles.size
        for (i in 0 until tabCount) {
            val tabView = View.inflate(context, R.layout.layout_lottie_tab_custom, null)
            // The click handler reads this tag as the tab position; the view is inflated without a
            // parent, and setupTab gives it layout params.
            tabView.tag = i
            setupTab(i, tabView)
        }
    }

    private fun setupTab(position: Int, tabView: View) {
        val animationView = tabView.findViewById<LottieAnimationView>(R.id.animationView)
        val fileName = tabTitles[position]
        // Loading is asynchronous, so the tab view is added before its animation is set.
        val task = LottieCompositionFactory.fromAsset(tabContext.applicationContext, fileName, null)
        task.addListener(object : LottieListener<LottieComposition> {
            override fun onResult(result: LottieComposition?) {
                // Tab 0 opens at first/second of its pair (20/25 = 0.8) and other tabs at 0. The
                // choice depends on the position alone, not on currentTab.
                animationView.setComposition(result!!)
                if (position == 0) {
                    val pair = tabSizes[0]
                    val start = pair.first
                    val end = pair.second
                    animationView.setProgress(start * 1.0f / end)
                } else {
                    animationView.progress = 0f
                }

            }
        })
        // On failure ErrorLogger only prints the message, and the tab stays without a composition.
        task.addFailureListener(ErrorLogger)
        tabView.setOnClickListener { v ->
            val position = v.tag as Int
            // onTabSelect runs after setCurrentTab, so lastTab already holds the previously
            // selected tab.
            if (currentTab != position) {
                setCurrentTab(position)
                mOnTabSelectListener?.onTabSelect(position, lastTab)
            } else {
                mOnTabSelectListener?.onTabReselect(position)

            }
        }

        // Zero width with weight 1 splits the bar evenly among the tabs. Adding at index position
        // keeps child order equal to tab order.
        val lp_tab = LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
        tabContainer.addView(tabView, position, lp_tab)

    }

    fun setMsgCount(position: Int, msgCount: Int) {
        var position = position
        if (position >= tabCount) {
            position = tabCount - 1
        }
        val tabView = tabContainer.getChildAt(position)
        val tipView = tabView.findViewById<DigitalMsgView>(R.id.rtv_msg_tip) ?: return
        // DigitalMsgStyler applies msgCount to the badge. The first call for a position then flags
        // it in initSetMap.
        DigitalMsgStyler.applyConstraintBadge(tipView, msgCount)
        if (initSetMap.get(position) == null || !initSetMap.get(position)) {
            initSetMap.put(position, true)
        }
    }

    interface OnTabSelectListener {
        fun onTabSelect(position: Int, lastPosition: Int)
        fun onTabReselect(position: Int)
    }
}
