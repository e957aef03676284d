/*
 * Shows the board's kanban groups as a swipeable, draggable list and lets the user create, rename,
 * delete and reorder them. Changes go through the activity-scoped BoardGroupFacade, whose results
 * come back as LiveData pairs: state drives the shared loading dialog, and data patches the
 * adapter in place. EventBus KanbanGroupEvent messages apply the same kinds of change, made
 * elsewhere, to the adapter's list. The list is kept in descending position order, and both event
 * inserts and reorders depend on that order.
 */
package cn.valmeno.xrb.board.ui.fragment.group

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.valmeno.xrb.base.service.model.State
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.ui.helper.KeyboardUtil
import cn.valmeno.xrb.base.ui.error.showWarnToast
import cn.valmeno.xrb.base.ui.widget.decoration.LinearSpacingItemDecoration
import cn.valmeno.xrb.base.ui.widget.dialog.TipDialogHelper
import cn.valmeno.xrb.base.ui.widget.swipe.SwipeMenuLayout
import cn.valmeno.xrb.board.sdk.event.KanbanGroupEvent
import cn.valmeno.xrb.board.sdk.model.KanbanGroupDTO
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.adapter.group.GroupManageAdapter3
import cn.valmeno.xrb.board.ui.facade.BoardGroupFacade
import cn.valmeno.xrb.board.ui.fragment.QMUIListFragment
import cn.valmeno.xrb.board.ui.helper.NoOpItemDragListener
import cn.valmeno.xrb.board.ui.helper.showDeleteGroupDialog
import cn.valmeno.xrb.board.ui.helper.showGroupEditorDialog

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import im.valmeno.xrb.msg.mo.user.CMD_GROUP_CREATE
import im.valmeno.xrb.msg.mo.user.CMD_GROUP_DELETE
import im.valmeno.xrb.msg.mo.user.CMD_GROUP_POSITION_UPDATE
import im.valmeno.xrb.msg.mo.user.CMD_GROUP_RENAME

import io.reactivex.functions.Consumer

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GroupManagerFragment : QMUIListFragment<GroupManageAdapter3>() {
    private lateinit var topBar: QMUITopBarLayout
    private var tipDialog: QMUITipDialog? = null
    /**
     * Created on first use with the hosting activity as owner, so every fragment of that activity
     * that asks the provider for this class receives the same facade instance.
     */
    private val facade: BoardGroupFacade by lazy {
        ViewModelProvider(
            baseFragmentActivity,
            BoardGroupFacade.ViewModeFactory(mLander.tag)
        )[BoardGroupFacade::class.java]
    }

    override fun getLayoutId(): Int = R.layout.fragment_board_group_manage_page

    override fun onLazyLoad() {
        // An empty or null result shows the hint view instead of clearing rows, so the adapter
        // keeps whatever data it already held.
        facade.getKanbanGroupList(false).observe(this, object : Observer<List<KanbanGroupDTO>> {
            override fun onChanged(list: List<KanbanGroupDTO>?) {
                if (list.isNullOrEmpty()) {
                    adapter.setEmptyView(createEmptyView())
                } else {
                    adapter.setList(list)
                }
            }
        })
    }

    fun createEmptyView(): View {
        val emptyView =
            layoutInflater.inflate(R.layout.empty_content_view, recyclerViewParent, false)
        emptyView.apply {
            findViewById<ImageView>(R.id.iv_empty_icon).visibility = View.GONE
            findViewById<TextView>(R.id.tv_empty_text)?.apply {
                (layoutParams as LinearLayout.LayoutParams).topMargin = 0
                text = "暂无分组，\n请点击右上角\"+\"新建分组"
            }
        }
        return emptyView
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveBoardUpdateEvent(event: KanbanGroupEvent) {
        when (event.index) {
            // group created
            CMD_GROUP_CREATE -> {
                // When the list is empty there is no order to respect, so the group is simply
                // appended.
                if (adapter.data.isEmpty()) {
                    adapter.addData(event.groupDTO)
                } else {
                    val existIndex = adapter.data.indexOfFirst {
                        event.groupDTO.id == it.id
                    }
                    // Skips groups that are already listed, for example one this fragment added
                    // itself in createGroup before the matching event arrived.
                    if (existIndex == -1) {
                        // The list runs in descending position, so the new group goes just after
                        // the last item with a larger position. For positions [30, 20, 10] and a
                        // new 15, indexOfLast gives 1, so it is inserted at 2. If no item is
                        // larger, -1 + 1 puts it first.
                        val insertIndex =
                            adapter.data.indexOfLast { it.position > event.groupDTO.position } + 1
                        adapter.addData(insertIndex, event.groupDTO)
                    }
                }
            }
            // group deleted
            CMD_GROUP_DELETE -> {
                val existIndex = adapter.data.indexOfFirst {
                    event.groupDTO.id == it.id
                }
                // Delete events for ids not in the list are ignored. Unlike deleteGroup, this
                // branch does not restore the empty view.
                if (existIndex != -1) {
                    adapter.removeAt(existIndex)
                }
            }
            // group renamed
            CMD_GROUP_RENAME -> {
                val existIndex = adapter.data.indexOfFirst {
                    event.groupDTO.id == it.id
                }
                if (existIndex != -1) {
                    // The DTO in the list is mutated in place rather than replaced, so only its
                    // name changes.
                    adapter.data[existIndex].name = event.groupDTO.name
                    adapter.notifyItemChanged(existIndex)
                }
            }
            // group position changed
            CMD_GROUP_POSITION_UPDATE -> {
                val startIndex = adapter.data.indexOfFirst {
                    event.groupDTO.id == it.id
                }
                if (startIndex != -1) {
                    // The new position is written before sorting, so the comparator puts the item
                    // in its new slot.
                    adapter.data[startIndex].position = event.groupDTO.position
                    if (adapter.data.size > 1) {
                        adapter.data.sortWith(PositionComparator())
                    }
                    // The index is looked up again after the sort to find where the item ended up.
                    // For positions [30, 20, 10], moving the last item to 25 sorts the list to
                    // [30, 25, 20], so the move is from 2 to 1.
                    val endIndex = adapter.data.indexOfFirst {
                        event.groupDTO.id == it.id
                    }
                    // No move is animated when the sort leaves the item at its original index.
                    if (endIndex != -1 && endIndex != startIndex) {
                        adapter.notifyItemMoved(startIndex, endIndex)
                    }
                }
            }
        }
    }

    // Orders groups by descending position
    class PositionComparator<T> : Comparator<T> {
        /**
         * Swaps lhs and rhs to get descending order. Every element must be a KanbanGroupDTO,
         * because any other type fails the cast.
         */
        override fun compare(lhs: T, rhs: T) =
            (rhs as KanbanGroupDTO).position.compareTo((lhs as KanbanGroupDTO).position)
    }

    override fun createAdapter() = GroupManageAdapter3().apply {
            setOnItemChildClickListener(object : OnItemChildClickListener {
                override fun onItemChildClick(
                    baseAdapter: BaseQuickAdapter<*, *>,
                    view: View,
                    position: Int
                ) {
                    // Closes the swiped-open menu on the tapped row before a dialog opens over it.
                    baseAdapter.recyclerView.findContainingViewHolder(view)?.let {
                        it.itemView.findViewById<SwipeMenuLayout>(R.id.swipeMenuLayout)
                            ?.let { swipe ->
                                swipe.smoothClose()
                            }
                    }
                    val group = adapter.getItem(position)
                    when (view.id) {
                        R.id.iv_group_edit -> {
                            showGroupEditorDialog(baseFragmentActivity, group.name) {
                                    // Submitting an unchanged name makes no request.
                                    if (it != group.name) {
                                        renameGroup(group.id, it)
                                    }
                                }
                        }
                        R.id.iv_group_delete -> {
                            showDeleteGroupDialog(baseFragmentActivity) {
                                deleteGroup(group.id)
                            }
                        }
                    }
                }
            })

            draggableModule.setOnItemDragListener(object : NoOpItemDragListener() {
                // Remembers where the drag began, so a drop onto the same index sends no move
                // request.
                private var startPosition = 0
                override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, position: Int) {
                    super.onItemDragStart(viewHolder, position)
                    viewHolder?.itemView?.apply {
                        setBackgroundResource(R.drawable.shape_rectangle_group_item_drag)
                    }
                    startPosition = position
                    KeyboardUtil.hideSoftInput(baseFragmentActivity)
                }

                override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder?, position: Int) {
                    super.onItemDragEnd(viewHolder, position)
                    viewHolder?.itemView?.apply {
                        setBackgroundColor(android.graphics.Color.WHITE)
                    }
                    // A negative drop position means the drag did not end on a valid row, so
                    // nothing is sent. Otherwise the facade gets the adapter's current list
                    // together with the drop index.
                    if (position >= 0 && startPosition != position) {
                        facade.moveKanbanGroup(adapter.data, position)
                    }
                }
            })
        }

    override fun initViews(rootView: View?) {
        // The top bar is set up from the root view before the base class initialization runs.
        rootView?.let {
            initTopBar(it)
        }
        super.initViews(rootView)
    }

    override fun setupRecyclerView(recyclerView: RecyclerView?) {
        recyclerView?.let {
            DensityUtils.dp2px(baseFragmentActivity, 16f).let { padding ->
                it.setPadding(0, padding, 0, padding)
            }
            // Guards against stacking a second spacing decoration if this setup runs again on the
            // same RecyclerView.
            if (it.itemDecorationCount == 0) {
                val builder = LinearSpacingItemDecoration.newBuilder()
                builder.spacing(DensityUtils.dp2px(baseFragmentActivity, 12f))
                // 1 is the vertical orientation value used by the spacing decoration, matching the
                // vertical LinearLayoutManager set below.
                builder.orientation(1)
                builder.includeEdge(false)
                it.addItemDecoration(builder.build())
            }
            it.setHasFixedSize(true)
            it.layoutManager = LinearLayoutManager(baseFragmentActivity)
        }
    }

    private fun initTopBar(view: View) {
        topBar = findView(view, R.id.topbar) as QMUITopBarLayout
        topBar.setTitle("管理分组")
        topBar.setBackgroundColor(
            ContextCompat.getColor(
                baseFragmentActivity,
                android.R.color.white
            )
        )
        // The button is forced to 48dp and then padded by 16dp on each side, which leaves the plus
        // icon 16dp wide inside a larger touch target.
        topBar.addRightImageButton(R.drawable.icon_plus, R.id.board_group_plus)?.run {
            scaleType = ImageView.ScaleType.FIT_XY
            val layoutParam = layoutParams as RelativeLayout.LayoutParams
            layoutParam.addRule(RelativeLayout.CENTER_VERTICAL)
            layoutParam.width = DensityUtils.dp2px(baseFragmentActivity, 48f)
            layoutParam.height = DensityUtils.dp2px(baseFragmentActivity, 48f)
            DensityUtils.dp2px(baseFragmentActivity, 16f).let { padding ->
                setPadding(padding, padding, padding, padding)
            }
            // The click is throttled so a rapid double tap does not open two editor dialogs.
            setThrottledClickListener(this, Consumer<Any> {
                showGroupEditorDialog(baseFragmentActivity) {
                    createGroup(it)
                }
            })
        }
        setThrottledClickListener(topBar.addLeftBackImageButton(), Consumer<Any> {
            popBackStack()
        })
    }

    private fun createGroup(name: String) {
        // Replaces tipDialog. observeLoading dismisses whichever dialog this field holds when the
        // state changes, so overlapping operations share one slot.
        tipDialog = TipDialogHelper.createTipDialog(baseFragmentActivity, "")
        tipDialog?.show()
        // Passes the position of the last listed item, which in descending order is the smallest.
        // An empty list passes 0.
        val lastPosition = if (adapter.data.isEmpty()) {
            0L
        } else {
            adapter.data.last().position
        }
        val listing = facade.createKanbanGroup(name, lastPosition)
        listing.state.observeLoading()
        listing.data.observe(this, object : Observer<KanbanGroupDTO> {
            override fun onChanged(group: KanbanGroupDTO?) {
                group?.let {
                    // The created group is appended and scrolled into view. A later
                    // CMD_GROUP_CREATE event carrying the same id is then skipped by the duplicate
                    // check.
                    adapter.addData(it)
                    mRecyclerView.scrollToPosition(adapter.data.lastIndex)
                }
            }
        })
    }

    private fun renameGroup(groupId: String, name: String) {
        tipDialog = TipDialogHelper.createTipDialog(baseFragmentActivity, "")
        tipDialog?.show()
        val listing = facade.editKanbanGroup(groupId, name)
        listing.state.observeLoading()
        listing.data.observe(this, object : Observer<KanbanGroupDTO> {
            override fun onChanged(group: KanbanGroupDTO?) {
                // A null result leaves the list unchanged.
                group?.let { dto ->
                    val existIndex = adapter.data.indexOfFirst {
                        dto.id == it.id
                    }
                    if (existIndex != -1) {
                        adapter.data[existIndex].name = dto.name
                        adapter.notifyItemChanged(existIndex)
                    }
                }
            }
        })
    }

    private fun deleteGroup(groupId: String) {
        tipDialog = TipDialogHelper.createTipDialog(baseFragmentActivity, "")
        tipDialog?.show()
        val listing = facade.deleteKanbanGroup(groupId)
        listing.state.observeLoading()
        listing.data.observe(this, object : Observer<String> {
            override fun onChanged(id: String?) {
                id?.let {
                    val existIndex = adapter.data.indexOfFirst {
                        id == it.id
                    }
                    if (existIndex != -1) {
                        adapter.removeAt(existIndex)
                        // Removing the last group brings back the hint view, as an empty first
                        // load does.
                        if (adapter.data.isEmpty()) {
                            adapter.setEmptyView(createEmptyView())
                        }
                    }
                }
            }
        })
    }

    override fun shouldRegisterEventBus() = true

    private fun LiveData<State>.observeLoading() {
        this.observe(this@GroupManagerFragment, object : Observer<State> {
            override fun onChanged(state: State) {
                // Loaded and error states both close the dialog. An error also shows its message
                // as a warning toast, but only if a message is present. Any other state leaves the
                // dialog showing.
                if (state.isLoaded) {
                    tipDialog?.dismiss()
                } else if (state.isError) {
                    tipDialog?.dismiss()
                    state.msg?.showWarnToast(baseFragmentActivity)
                }
            }
        })
    }

    companion object
}
