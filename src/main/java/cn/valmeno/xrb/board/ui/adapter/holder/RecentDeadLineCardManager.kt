/*
 * Binds the home page's recent-deadline row, a horizontal list of cards whose height is set to
 * that of the tallest card. Each bind sets up the real RecyclerView. A coroutine on Main then
 * estimates every card's height from font metrics on Dispatchers.Default and renders the tallest
 * candidate into a hidden temp RecyclerView. On the first global layout it reads that height,
 * sizes the real list, fills it and scrolls back. maxCardHeight and lastScrollPosition persist
 * across binds, so a rebind shows the list at once with the remembered height and position.
 * release() cancels the Job behind every launched measurement.
 */
package cn.valmeno.xrb.board.ui.adapter.holder

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.service.callback.ResultListener
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.widget.click.ClickGuard
import cn.valmeno.xrb.base.ui.widget.decoration.LinearSpacingItemDecoration
import cn.valmeno.xrb.board.sdk.ThemeColors
import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO
import cn.valmeno.xrb.board.service.helper.GridLayoutCalculator
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.adapter.DeadlineCardAdapter
import cn.valmeno.xrb.board.ui.domain.RecentCardAllVO
import cn.valmeno.xrb.board.ui.widget.dragadapter.holder.BaseViewHolder
import cn.valmeno.xrb.board.ui.widget.dragadapter.holder.SimpleViewHolderManager
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.ceil

class RecentDeadLineCardManager(private val mContext: Context, private val serviceToken: String) : SimpleViewHolderManager<RecentCardAllVO>() {
    /**
     * Reassigned on every bind; the measurement callback reads this field rather than its own
     * local, so it acts on whichever view was bound most recently.
     */
    private var recyclerView: RecyclerView? = null
    private var layoutManager: LinearLayoutManager? = null

    /**
     * 卡片列表最大高度，用于计算统一卡片列表高度
     */
    private var maxCardHeight: Int = 0

    /**
     * Last visible item index when scrolling stops, clamped to 0; reapplied after every setList so
     * rebinding keeps that card in view.
     */
    private var lastScrollPosition = 0

    /**
     * A single instance, so the remove-then-add in setupRecyclerView never registers it twice on a
     * reused view.
     */
    private val scrollListener = ScrollStateListener()

    /**
     * A 14dp paint used only to measure title widths; it is first created inside
     * findLargestHeightCard, which runs on Dispatchers.Default.
     */
    private val paintLazy: Lazy<TextPaint> = lazy {
        val textPaint = TextPaint()
        textPaint.textSize = DensityUtils.dp2px(mContext, 14F).toFloat()
        textPaint.typeface = Typeface.DEFAULT
        textPaint
    }

    private val job = Job()
    /**
     * Everything launched here is tied to job, so release() stops any measurement still pending.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)

    override fun getLayoutId(): Int {
        return R.layout.item_home_recent_deadline_card_view
    }

    override fun bindItem(holder: BaseViewHolder, recentCardAllVO: RecentCardAllVO) {
        bindTitleView(holder)

        setupRecyclerView(holder, recentCardAllVO)
    }

    private fun bindTitleView(holder: BaseViewHolder) {
        findView<View>(holder, R.id.ll_more).visibility = View.GONE
        val rlTitle = findView<RelativeLayout>(holder, R.id.rl_more)
        // The cast requires rl_more to sit in a LinearLayout; any other parent throws
        // ClassCastException.
        val params = rlTitle.layoutParams as LinearLayout.LayoutParams
        params.topMargin = 0
        val tvTitle = findView<TextView>(holder, R.id.snapTitle)
        tvTitle.text = mContext.getString(R.string.board_home_page_item_title_recent_deadline)
    }

    private fun setupRecyclerView(holder: BaseViewHolder, item: RecentCardAllVO) {
        recyclerView = findView(holder, R.id.recyclerView)
        val recyclerView = recyclerView
        recyclerView!!.isNestedScrollingEnabled = false
        recyclerView.setHasFixedSize(true)
        // Holders can be reused, so the spacing decoration is added only the first time; without
        // the check the 12dp gaps would stack up on each bind.
        if (recyclerView.itemDecorationCount == 0) {
            val builder = LinearSpacingItemDecoration.builder()
            //设置分隔空间的属性
            builder.setSpacing(DensityUtils.dp2px(mContext, 12F))
            //设置分隔空间的方向
            builder.setOrientation(LinearLayoutManager.HORIZONTAL)
            //设置是否包含边缘的分隔
            builder.setIncludeEdge(false)
            recyclerView.addItemDecoration(builder.build())
        }
        recyclerView.setPadding(
                DensityUtils.dp2px(mContext, 20F),
                DensityUtils.dp2px(mContext, 0F),
                DensityUtils.dp2px(mContext, 20F),
                DensityUtils.dp2px(mContext, 0F)
        )
        recyclerView.removeOnScrollListener(scrollListener)
        recyclerView.addOnScrollListener(scrollListener)
        // A new layout manager and adapter are created per bind; the scroll listener reads the
        // layoutManager field, so it follows the latest one.
        layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        val listAdapter = DeadlineCardAdapter(serviceToken = serviceToken)
        listAdapter.setOnItemClickListener(CardItemClickListener(listAdapter, this))
        recyclerView.adapter = listAdapter
        // Fast path once a height has been measured: apply it and fill the list now. Measurement
        // below still runs and may set a new height.
        if (maxCardHeight > 0) {
            val params = recyclerView.layoutParams
            if (params != null) {
                params.height = maxCardHeight
            }
            listAdapter.setList(item.cardVOList)
            recyclerView.scrollToPosition(lastScrollPosition)
        }

        //设置临时recycler，找出用来确定最大高度的itemView
        renderTempRecyclerView(holder, item, object : ResultListener<Int>() {
            override fun onResult(height: Int) {
                QtLog.logWarn("find max height card itemHeight " + this@RecentDeadLineCardManager.hashCode() + "," + height + "，list:" + item.cardVOList.size)
                // A non-positive height leaves the list's height untouched and only fills it and
                // restores the scroll position.
                if (height <= 0) {
                    listAdapter.setList(item.cardVOList)
                    this@RecentDeadLineCardManager.recyclerView?.scrollToPosition(lastScrollPosition)
                } else {
                    // Stored so later binds take the fast path above.
                    maxCardHeight = height
                    val recycler = this@RecentDeadLineCardManager.recyclerView
                    val params = recycler?.layoutParams
                    if (params != null) {
                        params.height = height
                    }
                    listAdapter.setList(item.cardVOList)
                    this@RecentDeadLineCardManager.recyclerView?.scrollToPosition(lastScrollPosition)
                }
            }
        })
    }

    private inner class ScrollStateListener : RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // findLastVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when nothing
                // is visible, which is stored as 0.
                lastScrollPosition = if (layoutManager!!.findLastVisibleItemPosition() < 0) {
                    0
                } else {
                    layoutManager!!.findLastVisibleItemPosition()
                }
            }
        }
    }

    private fun renderTempRecyclerView(holder: BaseViewHolder, item: RecentCardAllVO, callback: ResultListener<Int>) {
        // Launched on Main; only the height estimate switches to Default, so the temp view is
        // created and bound on the main thread.
        scope.launch {
            //找出最大的item
            val maxHeightCard = findLargestHeightCard(item.cardVOList)

            val tempAdapter = DeadlineCardAdapter(serviceToken = serviceToken)
            val tmpRecyclerView = findView<RecyclerView>(holder, R.id.recyclerViewTemp)
            tmpRecyclerView.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
            tmpRecyclerView.adapter = tempAdapter

            //监听临时view视图是否完成高度添加，返回
            tmpRecyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removed before reporting, so the callback fires once per measurement even
                    // though later layouts would trigger the observer again.
                    tmpRecyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    callback.onResult(tmpRecyclerView.height)
                }
            })

            //绑定数据
            tempAdapter.setList(listOf(maxHeightCard))
        }
    }

    fun release() {
        job.cancel()
    }

    /**
     * Expects a non-empty list, because list[0] seeds the result. Heights are estimated, not
     * measured: base height, plus an optional label line, plus title lines capped at three.
     * Example: a 500px title in a 220px item gives 500/220 = 2.27, which becomes 2, +1 = 3 lines,
     * so the three-line branch applies.
     */
    private suspend fun findLargestHeightCard(list: List<ComplexCardDTO>): ComplexCardDTO {
        return withContext(Dispatchers.Default) {
            var maxHeightCard = list[0]

            val spacingHeight = DensityUtils.dp2px(mContext, 10F)
            val itemHeight = getItemHeight()
            // Starting from the base height means a card replaces the seed only when it is
            // strictly taller; ties keep the earlier card.
            var maxHeight = itemHeight
            for (item in list) {
                //计算出循环里面card的高度
                var cardHeight = itemHeight

                //1.获取是否设置了标签，如果是 多一行
                //If a label is set, add one line
                val isLabelEmpty = item.labelIds.isNullOrEmpty()
                // A label adds one 15dp text line plus 10dp spacing.
                if (!isLabelEmpty) {
                    cardHeight += spacingHeight + getTextHeight(15)
                }

                //2、计算卡片的标题高度
                //2.Calculate Card Title Height
                val labelNameLinesCount = (getPaint().measureText(item.name) / GridLayoutCalculator.getItemWidthWithPadding(mContext)).toInt() + 1

                //最小一行 ，一行单独处理
                //The smallest line, one line of separate treatment
                val minNameLines = 1
                // A one-line title is sized with 18dp text; longer titles use 15dp lines, two or
                // three, since anything over two is capped at three.
                if (labelNameLinesCount <= minNameLines) {
                    //标题只有一行
                    //The title has only one line
                    cardHeight += getTextHeight(18) + spacingHeight
                } else {
                    // labelNameLinesCount >=2   行数大于1 行的卡片
                    if (labelNameLinesCount >= 2 && labelNameLinesCount <= 2) {//2的卡型
                        //文字只有两行
                        //The text has only two lines
                        cardHeight += getTextHeight(15) * 2 + spacingHeight
                    } else {

                        //超出三行的文字卡片情况，只显示三行文字
                        //The text card case over three lines shows only three lines of text
                        cardHeight += getTextHeight(15) * 3 + spacingHeight
                    }
                }

                //七、计算完后，和上次最大高度比较，大的赋值给maxHeightCard
                if (maxHeight < cardHeight) {
                    maxHeight = cardHeight
                    maxHeightCard = item
                }

                //有标签且标题超过两行时，直接取该item
                if (!isLabelEmpty && labelNameLinesCount > 2) {
                    // A labelled card with more than two lines already has the largest height
                    // these rules can give, so no later card beats it, and the result becomes the
                    // last such card in the list.
                    maxHeightCard = item
                }
            }
            maxHeightCard
        }
    }

    /**
     * The fixed part of every card: 14dp padding, two 13dp text lines, two 10dp spacings and 1dp.
     */
    private fun getItemHeight(): Int {
        val padding = DensityUtils.dp2px(mContext, 14f)
        val spacingHeight = DensityUtils.dp2px(mContext, 10F)

        /**
         * 基础高度（卡片的高度不变的部分）
         * Base height (the part of the card height that does not change)
         */
        return padding + getTextHeight(13) + spacingHeight + DensityUtils.dp2px(mContext, 1f) + spacingHeight + getTextHeight(13)
    }

    /**
     * Height of one line at textSize dp: fontMetrics bottom minus top, rounded up to whole pixels.
     * A new paint is made on every call, several times per card.
     */
    private fun getTextHeight(textSize: Int): Int {
        val textPaint = TextPaint()
        textPaint.typeface = Typeface.DEFAULT
        textPaint.textSize = DensityUtils.dp2px(mContext, textSize.toFloat()).toFloat()
        val metrics = textPaint.fontMetrics
        QtLog.logWarn(
                "calculateTextHeight,ascent = " + metrics.ascent + ",descent = " + metrics.descent +
                        ",bottom = " + metrics.bottom + ",top = " + metrics.top + ",leading = " + metrics.leading
        )
        return ceil((metrics.bottom - metrics.top) * 1.0).toInt()
    }

    private fun getPaint(): Paint {
        return paintLazy.value
    }

    /**
     * 卡片item点击事件
     */
    private class CardItemClickListener(
            private val adapter: DeadlineCardAdapter,
            private val manager: RecentDeadLineCardManager
    ) : OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            // Clicks that ClickGuard rejects are dropped before any lookup.
            if (!ClickGuard.isClickAllowed()) {
                return
            }

            // Read from the adapter passed to the constructor, the same one this listener is set
            // on in setupRecyclerView.
            val itemItem = this.adapter.getItem(position) as ComplexCardDTO

            // 跳转卡片详情页
            ARouter.getInstance()
                    .build("/card/detail/index")
                    .withString(ThemeColors.ExtraKeys.boardId, itemItem.boardId)
                    .withInt(ThemeColors.ExtraKeys.boardThemeColor, itemItem.themeColor)
                    .withString("cardId", itemItem.id)
                    .withTransition(R.anim.activity_bottom_enter, R.anim.activity_no_anim).navigation(manager.mContext)
        }
    }
}
