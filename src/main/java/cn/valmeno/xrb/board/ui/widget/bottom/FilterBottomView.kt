/*
 * Shows a bottom popup where the user picks card filters: members, labels, card statuses and at
 * most one deadline type. Every choice is written at once into the filterCondition of a
 * BoardDetailFacade that is shared through the activity's ViewModelProvider. onCreate wires the
 * views, list layouts and click handlers, then observes the facade's LiveData to fill the four
 * adapters. Item taps keep each node's isSelected flag and the filterCondition collections in
 * step. Reset clears both. Confirm records whether any filter is active, posts that as a
 * BooleanState on the event bus and dismisses.
 */
package cn.valmeno.xrb.board.ui.widget.bottom

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.base.ui.widget.decoration.GridSpacingItemDecoration
import cn.valmeno.xrb.base.ui.widget.decoration.LinearSpacingItemDecoration
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.adapter.FilterDeadLineAdapter
import cn.valmeno.xrb.board.ui.adapter.FilterLabelAdapter
import cn.valmeno.xrb.board.ui.adapter.FilterMemberAdapter
import cn.valmeno.xrb.board.ui.adapter.FilterStatusAdapter2
import cn.valmeno.xrb.board.ui.domain.node.FitlerCondition
import cn.valmeno.xrb.board.ui.domain.node.ItemCardDeadLineTypeNode
import cn.valmeno.xrb.board.ui.domain.node.ItemLabelNode
import cn.valmeno.xrb.board.ui.domain.node.ItemMemberNode
import cn.valmeno.xrb.board.ui.domain.node.ItemStatusNode
import cn.valmeno.xrb.board.ui.facade.BoardDetailFacade
import cn.valmeno.xrb.board.ui.state.BooleanState

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.lxj.xpopup.core.BottomPopupView

import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

/*** 卡片筛选*/
class FilterBottomView(private val mContext: AppCompatActivity, private val serviceToken: String, private val mBackgroundColor:Int) : BottomPopupView(mContext) {

    /**
     * Assigned in bindViews during onCreate; reading any of these earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mConfirmBtn: View
    private lateinit var mRVMember: RecyclerView
    private lateinit var mRVLabel: RecyclerView
    private lateinit var mRVDeadline: RecyclerView
    private lateinit var mRVStatus: RecyclerView


    /**
     * The adapters are created lazily, on first use in setupViews; the member, status and deadline
     * adapters receive the popup's background color.
     */
    private val mMemberAdapter by lazy {
        FilterMemberAdapter(mBackgroundColor)
    }

    private val mLabelAdapter by lazy {
        FilterLabelAdapter()
    }

    private val mStatusAdapter by lazy {
        FilterStatusAdapter2(mBackgroundColor)
    }

    private val mDeadLineAdapter by lazy {
        FilterDeadLineAdapter(mBackgroundColor)
    }

    /**
     * Because the provider is keyed on the activity, the popup gets the view model already stored
     * there for this class, if one exists, so filterCondition outlives each dismissal.
     */
    private val mFacade: BoardDetailFacade by lazy {
        ViewModelProvider(mContext, BoardDetailFacade.ViewModeFactory(serviceToken))
            .get(BoardDetailFacade::class.java)
    }

    /**
     * Caps the popup at 85% of the window height; for example, a 2000 px window gives 1700 px.
     */
    override fun getMaxHeight(): Int {
        val screenHeight = com.lxj.xpopup.util.XPopupUtils.getWindowHeight(context)
        return (screenHeight * 0.85).toInt()
    }

    override fun getImplLayoutId(): Int = R.layout.dialog_filter_card

    /**
     * bindViews must run first, because setupViews and initClick read the lateinit views it
     * assigns.
     */
    override fun onCreate() {
        super.onCreate()
        bindViews()
        setupViews()
        initClick()
        observeData()
    }

    /**
     * Closing only dismisses. Taps have already changed filterCondition, so they are not undone
     * here.
     */
    private fun initClick() {
        setDebouncedClick(
            findViewById<View>(R.id.iv_close),
            Consumer<Any> {
                dismiss()
            }
        )

        // reset
        setDebouncedClick(
            findViewById<View>(R.id.tv_reset),
            Consumer<Any> {
                // After the facade filter is cleared, each adapter is reset in its own launchUI
                // block. The data list is captured there, the flags are cleared in
                // runInBackground, and notifyDataSetChanged then redraws the rows.
                mFacade.clearFilter()
                mFacade.launchUI {
                    val currentMembers = mMemberAdapter.data
                    mFacade.runInBackground {
                        currentMembers.forEach {
                            // Only member nodes carry the flag this block clears; nodes of other
                            // types are skipped.
                            if (it is ItemMemberNode) {
                                it.isSelected = false
                            }
                        }
                    }
                    mMemberAdapter.notifyDataSetChanged()
                }

                mFacade.launchUI {
                    val currentLabels = mLabelAdapter.data
                    mFacade.runInBackground {
                        currentLabels.forEach {
                            if (it is ItemLabelNode) {
                                it.isSelected = false
                            }
                        }
                    }
                    mLabelAdapter.notifyDataSetChanged()
                }

                mFacade.launchUI {
                    val currentStatus = mStatusAdapter.data
                    mFacade.runInBackground {
                        currentStatus.forEach {
                            // No type check is made here, since the status data's elements expose
                            // isSelected directly.
                            it.isSelected = false
                        }
                    }
                    mStatusAdapter.notifyDataSetChanged()
                }

                mFacade.launchUI {
                    // The deadline highlight is held by the adapter's cardDeadLineType, which the
                    // click handler compares by name, so it must be cleared as well as the node
                    // flags.
                    mDeadLineAdapter.cardDeadLineType = null
                    val currentDeadLines = mDeadLineAdapter.data
                    mFacade.runInBackground {
                        currentDeadLines.forEach {
                            if (it is ItemCardDeadLineTypeNode) {
                                it.isSelected = false
                            }
                        }
                    }
                    mDeadLineAdapter.notifyDataSetChanged()
                }
            }
        )


        setDebouncedClick(
            mConfirmBtn,
            Consumer<Any> {
                // hasActiveFilter also stamps the current time on the chosen deadline node before
                // the result is stored.
                mFacade.isFiltering = hasActiveFilter()
                // The event bus is looked up with the same serviceToken, and receivers get a
                // BooleanState that tells whether filtering is on.
                ServiceRouter.getService(serviceToken, EventBusService::class.java)
                    .post(
                        BooleanState(mFacade.isFiltering)
                    )
                dismiss()
            }
        )
    }

    private fun observeData() {
        // The observers are tied to the activity's lifecycle, not the popup's, and each emission
        // replaces the whole list.
        mFacade.getBoardMember().observe(mContext) { users ->
            mMemberAdapter.setList(users)
        }

        mFacade.getBoardLabel().observe(mContext) { labels ->
            mLabelAdapter.setList(labels)
        }

        mFacade.getStatus().observe(mContext) { displayIds ->
            mStatusAdapter.setList(displayIds)
        }

        // The pair's first value is the currently chosen deadline type; the second is a single
        // node, wrapped in a one-item list.
        mFacade.getCardDeadLineTypes().observe(mContext) { displayIds ->
            mDeadLineAdapter.cardDeadLineType = displayIds.first
            mDeadLineAdapter.setList(listOf(displayIds.second))
        }
    }


    private fun bindViews() {
        mRVMember = findViewById(R.id.rv_member)
        mRVLabel = findViewById(R.id.rv_label)
        mRVDeadline = findViewById(R.id.rv_deadline)
        mRVStatus = findViewById(R.id.rv_lstatus)
        mConfirmBtn = findViewById(R.id.tv_confirm)
    }

    /**
     * Every filter read and write goes through the facade, so the selections live on the shared
     * view model rather than in this view.
     */
    private fun getFitlerCondition(): FitlerCondition = mFacade.filterCondition

    // Stamps the selected deadline filter with the current time before checking for any active filter
    private fun hasActiveFilter(): Boolean {
        // A timestamp is set only when a deadline type is chosen; with none chosen, deadLineType
        // stays null.
        val deadLineType = getFitlerCondition().cardDeadLineType?.apply {
            currentTime = System.currentTimeMillis()
        }
        // True if any of the three collections is non-empty or a deadline is set; with all three
        // empty and no deadline, it returns false.
        return getFitlerCondition().filterMembers.isNotEmpty() ||
                getFitlerCondition().filterLabels.isNotEmpty() ||
                getFitlerCondition().filterStatus.isNotEmpty() ||
                deadLineType != null
    }

    private fun setupViews() {
        // The confirm button gets a rounded background in the popup's color.
        mConfirmBtn.background = createRoundBackground(mBackgroundColor)
        // Members and deadlines use three columns and labels use two. Statuses use a horizontal
        // row instead.
        setupGridList(mRVMember, 3, mMemberAdapter)
        setupGridList(mRVLabel, 2, mLabelAdapter)
        setupGridList(mRVDeadline, 3, mDeadLineAdapter)
        setupStatusList(mRVStatus, mStatusAdapter)
    }

    private fun setupStatusList(
        view: RecyclerView,
        statusAdapter: FilterStatusAdapter2
    ): RecyclerView {
        view.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        // The spacing decoration is added only when none exists, so running setup again on the
        // same RecyclerView does not stack spacing.
        if (view.itemDecorationCount == 0) {
            view.addItemDecoration(
                LinearSpacingItemDecoration.builder().apply {
                    setSpacing(DensityUtils.dp2px(mContext, 16f))
                    setIncludeEdge(false)
                }.build()
            )
        }
        view.clipToPadding = false

        // A tap flips the status and rebinds only that row with a non-null payload. It then adds
        // or removes the card status in filterCondition to match the new flag.
        statusAdapter.setOnItemClickListener { adapter, view, position ->
            val status = statusAdapter.getItem(position) as ItemStatusNode
            status.isSelected = !status.isSelected
            statusAdapter.notifyItemChanged(position, Any())
            if (status.isSelected) {
                getFitlerCondition().filterStatus.add(status.cardStatus)
            } else {
                getFitlerCondition().filterStatus.remove(status.cardStatus)
            }
        }
        view.adapter = statusAdapter

        return view
    }

    private fun setupGridList(
        view: RecyclerView,
        spanCount: Int,
        nodeAdapter: BaseNodeAdapter
    ): RecyclerView {
        view.layoutManager = GridLayoutManager(mContext, spanCount)
        if (view.itemDecorationCount == 0) {
            view.addItemDecoration(
                GridSpacingItemDecoration.builder().apply {
                    setHorizontalSpacing(DensityUtils.dp2px(mContext, 12f))
                    setVerticalSpacing(DensityUtils.dp2px(mContext, 16f))
                    setIncludeEdge(false)
                }.build()
            )
        }
        view.clipToPadding = false

        // One listener serves any BaseNodeAdapter and branches on the tapped node's type. Each
        // branch notifies its own adapter field rather than nodeAdapter.
        nodeAdapter.setOnItemClickListener { _, view, position ->
            when (val data = nodeAdapter.getItem(position) as BaseNode) {
                is ItemMemberNode -> {
                    data.isSelected = !data.isSelected
                    mMemberAdapter.notifyItemChanged(position, Any())
                    if (data.isSelected)
                        getFitlerCondition().filterMembers.add(data.userDTO)
                    else
                        getFitlerCondition().filterMembers.remove(data.userDTO)
                }
                is ItemLabelNode -> {
                    data.isSelected = !data.isSelected
                    mLabelAdapter.notifyItemChanged(position, Any())
                    if (data.isSelected)
                        getFitlerCondition().filterLabels.add(data.labelDTO)
                    else
                        getFitlerCondition().filterLabels.remove(data.labelDTO)

                }
                is ItemStatusNode -> {
                    data.isSelected = !data.isSelected
                    mStatusAdapter.notifyItemChanged(position, Any())
                    if (data.isSelected)
                        getFitlerCondition().filterStatus.add(data.cardStatus)
                    else
                        getFitlerCondition().filterStatus.remove(data.cardStatus)
                }
                is ItemCardDeadLineTypeNode -> {
                    // The deadline is a single choice. Tapping the type already chosen, matched by
                    // name, clears it; tapping another replaces it. For example, with A chosen,
                    // tapping A gives null and tapping B gives B.
                    val type = if (mDeadLineAdapter.cardDeadLineType?.name == data.cardDeadLineType.name) {
                        null
                    } else {
                        data.cardDeadLineType
                    }
                    // filterCondition stores a new node wrapping the type, while the adapter keeps
                    // the raw type for highlighting.
                    getFitlerCondition().cardDeadLineType = type?.let {
                        ItemCardDeadLineTypeNode(it)
                    }
                    mDeadLineAdapter.cardDeadLineType = type
                    // The whole list is redrawn, because both the newly chosen row and the
                    // previously chosen row change.
                    mDeadLineAdapter.notifyDataSetChanged()
                }
            }
        }

        view.adapter = nodeAdapter

        return view
    }


    /**
     * Builds a pill-shaped background with a 22.5 dp corner radius, filled with the given color
     * after ColorUtil.opaqueColor.
     */
    private fun createRoundBackground(color: Int): Drawable = GradientDrawable().apply {
        cornerRadius = DensityUtils.dp2px(context, 22.5f).toFloat()
        setColor(ColorUtil.opaqueColor(color))
    }

    // Repeated clicks within 500 ms are ignored
    @SuppressLint("CheckResult")
    fun setDebouncedClick(view: View, onNext: Consumer<Any>) {
        // throttleFirst lets the first click through and drops the others in the following 500 ms.
        // The handler then runs on the main thread.
        com.jakewharton.rxbinding2.view.RxView.clicks(view)
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(onNext)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only on tablets is the content view resized after a configuration change, to the maximum
        // width and 85% of the new window height; other devices keep their layout.
        if (DeviceUtils.isTablet(context)) {
            popupContentView.let { contentView ->
                contentView.layoutParams.apply {
                    width = getMaxWidth()
                    height = getMaxHeight()
                }.also {
                    contentView.layoutParams = it
                }
            }
        }
    }
}
