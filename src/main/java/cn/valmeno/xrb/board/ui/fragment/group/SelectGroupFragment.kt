/*
 * Lets the user pick a board group, then either moves a board into it through the facade or
 * returns the chosen id to the hosting activity as its result, and then closes. The list comes
 * from the facade's LiveData on lazy load, and EventBus group events then add, remove, rename or
 * reorder rows in place. The top bar's plus button opens an editor dialog, and the title entered
 * there drives group creation. The new group is then chosen just like a tapped row. "ID_NO_GROUP"
 * marks the no-group choice and becomes null before it reaches the facade.
 */
package cn.valmeno.xrb.board.ui.fragment.group

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.ui.error.showWarnToast
import cn.valmeno.xrb.base.ui.widget.decoration.LinearSpacingItemDecoration
import cn.valmeno.xrb.base.ui.widget.dialog.TipDialogHelper
import cn.valmeno.xrb.board.sdk.event.KanbanGroupEvent
import cn.valmeno.xrb.board.sdk.model.KanbanGroupDTO
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.adapter.group.SelectGroupAdapter
import cn.valmeno.xrb.board.ui.facade.BoardGroupFacade
import cn.valmeno.xrb.board.ui.fragment.QMUIListFragment
import cn.valmeno.xrb.board.ui.helper.showGroupEditorDialog
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import im.valmeno.xrb.msg.mo.user.CMD_GROUP_CREATE
import im.valmeno.xrb.msg.mo.user.CMD_GROUP_DELETE
import im.valmeno.xrb.msg.mo.user.CMD_GROUP_POSITION_UPDATE
import im.valmeno.xrb.msg.mo.user.CMD_GROUP_RENAME
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelectGroupFragment : QMUIListFragment<SelectGroupAdapter>() {
    private lateinit var topBar: QMUITopBarLayout
    // 如果要给没有分组的看板移动到分组，或者从一个分组中移除这个看板，需要boardId
    private var boardId: String? = null
    /**
     * The board's current group from the arguments; null is shown as "ID_NO_GROUP" in the adapter,
     * and "ID_NO_GROUP" is passed to the facade as null.
     */
    private var groupId: String? = null

    /**
     * Loading dialog for group creation; each loadGroups call replaces it with a new one.
     */
    private var tipDialog: QMUITipDialog? = null

    companion object

    /**
     * Compares with the arguments swapped, so sorting orders groups by descending position, e.g.
     * positions 1, 3, 2 become 3, 2, 1; any element that is not a KanbanGroupDTO throws
     * ClassCastException.
     */
    class PositionComparator<T> : Comparator<T> {

        override fun compare(o1: T, o2: T): Int {
            val first = (o2 as KanbanGroupDTO).position
            val second = (o1 as KanbanGroupDTO).position
            return compareValues(first, second)
        }
    }

    /**
     * Scoped to the hosting activity, so fragments of that activity share one instance and the
     * factory only runs on the first request.
     */
    private val facade: BoardGroupFacade by lazy {
        ViewModelProvider(baseFragmentActivity, BoardGroupFacade.ViewModeFactory(mLander.tag)).get(
            BoardGroupFacade::class.java
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_board_group_manage_page
    }

    /**
     * A null or empty result shows the empty view instead of calling setList.
     */
    override fun onLazyLoad() {
        facade.getKanbanGroupList().observe(this) { data ->
            if (data.isNullOrEmpty()) {
                adapter.setEmptyView(createEmptyView())
            } else {
                adapter.setList(data)
            }
        }
    }

    /**
     * Inflated against the list parent without attaching; the icon is hidden and the text's top
     * margin zeroed so the message sits at the top, which assumes the text lives in a
     * LinearLayout.
     */
    fun createEmptyView(): View {
        val v = layoutInflater.inflate(R.layout.empty_content_view, recyclerViewParent, false)
        val imageView = v.findViewById<ImageView>(R.id.iv_empty_icon)
        imageView.visibility = View.GONE
        val description = v.findViewById<TextView>(R.id.tv_empty_text)
        if (description != null) {
            val layoutParams = description.layoutParams as LinearLayout.LayoutParams
            layoutParams.topMargin = 0
            description.text = "暂无分组，\n请点击右上角\"+\"新建分组"
        }

        return v
    }

    /**
     * Delivered on the main thread because every branch changes adapter data and notifies the
     * RecyclerView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveBoardUpdateEvent(event: KanbanGroupEvent) {
        // 添加分组
        if (event.index == CMD_GROUP_CREATE) {
            if (!adapter.data.isEmpty()) {
                // A group whose id is already listed is not added a second time.
                val index = adapter.data.indexOfFirst { event.groupDTO.id == it.id }
                if (index == -1) {
                    adapter.addData(event.groupDTO)
                }
            } else {
                adapter.addData(event.groupDTO)
            }
        } else if (event.index == CMD_GROUP_DELETE) {
            // 删除
            val i = adapter.data.indexOfFirst { event.groupDTO.id == it.id }
            if (i != -1) {
                adapter.removeAt(i)
            }
        } else if (event.index == CMD_GROUP_RENAME) {
            // 改名
            val i = adapter.data.indexOfFirst { event.groupDTO.id == it.id }
            if (i != -1) {
                adapter.data[i].name = event.groupDTO.name
                adapter.notifyItemChanged(i)
            }
        } else if (event.index == CMD_GROUP_POSITION_UPDATE) {
            // 排序
            val index = adapter.data.indexOfFirst { event.groupDTO.id == it.id }
            if (index == -1) {
                return
            }
            // The position is changed in place, the whole list is re-sorted descending, and only a
            // single move is notified; e.g. positions [5, 4, 3] with the last set to 6 sort to [6,
            // 5, 4], giving notifyItemMoved(2, 0).
            adapter.data[index].position = event.groupDTO.position
            val groups = adapter.data
            // Sorting is skipped for one row.
            if (groups.size > 1) {
                groups.sortWith(PositionComparator())
            }
            val newPosition = adapter.data.indexOfFirst { event.groupDTO.id == it.id }
            if (newPosition >= 0 && newPosition != index) {
                adapter.notifyItemMoved(index, newPosition)
            }
        }
    }


    override fun createAdapter(): SelectGroupAdapter {
        return SelectGroupAdapter().apply {
            // A null current group maps to "ID_NO_GROUP" so the matching row is shown as selected.
            selectedGroupId = groupId ?: "ID_NO_GROUP"
            setOnItemClickListener { _, _, position ->
                val item = this@SelectGroupFragment.adapter.getItem(position)
                // Tapping the group that is already selected does nothing and leaves the page
                // open.
                if (item.id != this@SelectGroupFragment.adapter.selectedGroupId) {
                    if (boardId != null) {
                        updateGroup(boardId!!, item.id)
                    } else {
                        returnResult(item.id)
                    }
                    finishFragment()
                }
            }
        }
    }

    override fun parseArguments(arguments: Bundle?) {
        super.parseArguments(arguments)
        boardId = arguments?.getString("board_id")
        groupId = arguments?.getString("group_id")
    }

    override fun initViews(rootView: View?) {
        if (rootView != null) {
            initTopBar(rootView)
        }
        super.initViews(rootView)
    }

    private fun updateGroup(boardId: String, groupId: String?) {
        // Both target and origin turn "ID_NO_GROUP" into null, so the facade always receives null
        // for no group.
        val groupIdTarget = if (groupId == "ID_NO_GROUP") null else groupId
        val groupIdOrigin =
            if (this@SelectGroupFragment.groupId == "ID_NO_GROUP") null else this@SelectGroupFragment.groupId
        facade.updateKanban(groupIdOrigin, groupIdTarget, boardId)
    }

    private fun loadGroups(title: String) {
        tipDialog = TipDialogHelper.createTipDialog(baseFragmentActivity, "")
        tipDialog?.show()
        // 创建分组的group偏移量是0
        var groupPosition = 0L
        // The new group's position is 0 when the list has zero or one row, otherwise the
        // second-to-last row's position; e.g. positions [9, 7, 4] give 7.
        if (adapter.data.isNotEmpty() && adapter.data.size != 1) {
            groupPosition = adapter.data[adapter.data.size - 2].position
        }
        val createGroup = facade.createKanbanGroup(title, groupPosition)
        // The dialog closes on either load or error, and an error message is also shown as a
        // warning toast.
        createGroup.state.observe(this) {
            if (it.isLoaded) {
                tipDialog?.dismiss()
            } else if (it.isError) {
                tipDialog?.dismiss()
                it.msg?.showWarnToast(baseFragmentActivity)
            }
        }
        // Once a non-null group arrives it is applied like a tapped row, without the selected-id
        // check, and the page closes.
        createGroup.data.observe(this) {
            if (it != null) {
                if (boardId != null) {
                    updateGroup(boardId!!, it.id)
                } else {
                    returnResult(it.id)
                }
                finishFragment()
            }
        }
    }

    private fun initTopBar(rootView: View) {
        topBar = findView(rootView, R.id.topbar)
        topBar.setTitle("分组")
        // 设置topBar的背景为白色
        topBar.setBackgroundColor(ContextCompat.getColor(baseFragmentActivity, android.R.color.white))
        // The button is 48dp square with 16dp padding on every side, leaving a 16dp area that the
        // icon fills through FIT_XY; clicks go through the throttled listener.
        topBar.addRightImageButton(R.drawable.icon_plus, R.id.board_group_plus)?.apply {
            this.scaleType = ImageView.ScaleType.FIT_XY
            val layoutParams = this.layoutParams as RelativeLayout.LayoutParams
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
            layoutParams.width = DensityUtils.dp2px(baseFragmentActivity, 48f)
            layoutParams.height = DensityUtils.dp2px(baseFragmentActivity, 48f)
            val padding = DensityUtils.dp2px(baseFragmentActivity, 16f)
            this.setPadding(padding, padding, padding, padding)
            setThrottledClickListener(this, Consumer<Any> {
                showGroupEditorDialog(baseFragmentActivity) { loadGroups(it) }
            })
        }

        setThrottledClickListener(topBar.addLeftBackImageButton(), Consumer<Any> {
            finishFragment()
        })
    }

    override fun setupRecyclerView(recyclerView: RecyclerView?) {
        recyclerView?.apply {
            val paddingTop = DensityUtils.dp2px(baseFragmentActivity, 16f)
            setPadding(0, paddingTop, 0, paddingTop)
            // The guard keeps repeated setup calls from stacking extra spacing decorations.
            if (itemDecorationCount == 0) {
                LinearSpacingItemDecoration.builder().apply {
                    setSpacing(DensityUtils.dp2px(baseFragmentActivity, 12f))//设置间距
                    setOrientation(LinearLayoutManager.VERTICAL) //设置方向
                    setIncludeEdge(false)//不需要在两端添加间距
                }.also {
                    this.addItemDecoration(it.build())
                }
            }
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(baseFragmentActivity)
        }

    }

    /**
     * Only sets the activity result with the id, which may be null; the activity is not finished
     * here, and the caller pops the fragment instead.
     */
    private fun returnResult(groupId: String?) {
        Intent().apply {
            putExtra("selected_groupId", groupId)
            baseFragmentActivity.setResult(Activity.RESULT_OK, this)
        }
    }

    private fun finishFragment() {
        popBackStack()
    }


    /**
     * Returning true opts into the base class's EventBus registration, which
     * onReciveBoardUpdateEvent depends on for group updates.
     */
    override fun shouldRegisterEventBus(): Boolean {
        return true
    }
}
