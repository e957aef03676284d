/*
 * Pages a LinearLayoutManager with a PagerSnapHelper and turns scroll and child attach events into
 * PagerListener calls. Attaching to a RecyclerView hooks up the snap helper and a child attach
 * listener, and detaching removes that listener. The scroll overrides record the latest delta,
 * which the detach callback reads to tell a forward release from a backward one. The idle scroll
 * state reports the snapped page. The listener may be set or cleared at any time, since each call
 * checks it for null.
 */
package cn.valmeno.xrb.base.ui.widget.recyclerviewpager

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.service.utils.QtLog

/**
 * 通过 PagerSnapHelper 按页滚动，并回调页面的选中、附着与释放
 */
class ViewPagerLayoutManager protected constructor() : LinearLayoutManager(null) {

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        pagerSnapHelper.attachToRecyclerView(view)
        recyclerView = view

        // The listener is removed again in onDetachedFromWindow, so a reattach does not register
        // it twice.
        recyclerView.addOnChildAttachStateChangeListener(attactListener)
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        view.removeOnChildAttachStateChangeListener(attactListener)
        super.onDetachedFromWindow(view, recycler)
    }

    private val pagerSnapHelper: PagerSnapHelper by lazy { PagerSnapHelper() }

    private var pagerListener: PagerListener? = null

    private lateinit var recyclerView: RecyclerView


    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        super.onLayoutChildren(recycler, state)
    }

    override fun onScrollStateChanged(state: Int) {
        when (state) {
            RecyclerView.SCROLL_STATE_IDLE -> {
                // With no snap view nothing is reported; otherwise isBottom is true only for the
                // last item, e.g. position 4 of 5.
                pagerSnapHelper.findSnapView(this)?.let {
                    val position: Int = getPosition(it)
                    QtLog.logError("当前 RecyclerView 所在 Position：$position,is null = ${pagerListener == null}")
                    pagerListener?.onPageSelected(position, (position == itemCount - 1))
                }
            }
            RecyclerView.SCROLL_STATE_DRAGGING -> {
                pagerSnapHelper.findSnapView(this)?.let {
                    val position: Int = getPosition(it)
                }
            }
            RecyclerView.SCROLL_STATE_SETTLING -> {
                pagerSnapHelper.findSnapView(this)?.let {
                    val position: Int = getPosition(it)
                }
            }
        }
    }

    /**
     * Holds the last dx or dy passed to either scroll method; it is not reset when scrolling
     * stops.
     */
    private var scrollDistance = 0
    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        this.scrollDistance = dy
        return super.scrollVerticallyBy(dy, recycler, state)
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        this.scrollDistance = dx
        return super.scrollHorizontallyBy(dx, recycler, state)
    }

    fun setPagerListener(pagerListener: PagerListener?) {
        this.pagerListener = pagerListener
    }

    /**
     * Initialized during construction, so it exists before onAttachedToWindow can register it.
     */
    private val attactListener: RecyclerView.OnChildAttachStateChangeListener =
        object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                pagerListener?.onPageAttached()
            }

            override fun onChildViewDetachedFromWindow(view: View) {
                val pagerListener = pagerListener
                if (pagerListener != null) {

                    // A positive last delta reports isNext true: after a dy of 30, the detaching
                    // page at position 2 gives onPageReleased(true, 2). A zero or negative delta
                    // gives false.
                    if (scrollDistance > 0) {
                        // 向下滑动 释放上一个
                        pagerListener.onPageReleased(true, getPosition(view))

                    } else {
                        pagerListener.onPageReleased(false, getPosition(view))
                    }
                }
            }
        }
}
