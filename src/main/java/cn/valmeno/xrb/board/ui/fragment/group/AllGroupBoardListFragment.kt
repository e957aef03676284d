/*
 * Shows every board in a grid under group header nodes, loading the whole tree from
 * BoardGroupFacade.getAllKanban in lazyLoad and then keeping it current through EventBus handlers
 * that run on the main thread. The adapter data is a flat list in which each RootNode header comes
 * before its ItemKanbanNode children, so several methods find a child's group by scanning
 * backwards from its position. Item nodes that carry a BoardDTO open the board detail page, and
 * item nodes without one act as "create board" cells for their group. Events either patch one node
 * in place (star, name, theme, cover, board moves, group create/delete/rename/reorder) or fall
 * back to a full reload through lazyLoad. On tablets the grid spacing, padding and span count are
 * computed by CardLayoutHelper and recomputed on configuration changes; phones use a fixed
 * two-column grid.
 */
package cn.valmeno.xrb.board.ui.fragment.group

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.widget.click.ClickGuard
import cn.valmeno.xrb.base.ui.widget.decoration.GridSpacingItemDecoration
import cn.valmeno.xrb.board.sdk.ThemeColors
import cn.valmeno.xrb.board.sdk.event.BoardEntry
import cn.valmeno.xrb.board.sdk.event.BoardEvent
import cn.valmeno.xrb.board.sdk.event.BoardSyncState
import cn.valmeno.xrb.board.sdk.event.FlagPair
import cn.valmeno.xrb.board.sdk.event.GroupMoveKanbanEvent
import cn.valmeno.xrb.board.sdk.event.KanbanGroupEvent
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import cn.valmeno.xrb.board.sdk.model.isAdmin
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.activity.FragmentRootActivity
import cn.valmeno.xrb.board.ui.adapter.GroupKanbanAdapter
import cn.valmeno.xrb.board.ui.domain.node.ItemKanbanNode
import cn.valmeno.xrb.board.ui.domain.node.RootNode
import cn.valmeno.xrb.board.ui.facade.BoardGroupFacade
import cn.valmeno.xrb.board.ui.fragment.ListFragment
import cn.valmeno.xrb.board.ui.helper.CardLayoutHelper
import cn.valmeno.xrb.board.ui.helper.showArchiveBoardDialog
import cn.valmeno.xrb.board.ui.helper.showCardOptionsMenu
import cn.valmeno.xrb.board.ui.helper.showDeleteBoardDialog
import cn.valmeno.xrb.user.sdk.event.BoardStarUpdateEvent
import cn.valmeno.xrb.user.sdk.event.GroupKanbanMoveUpdateEvent
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.qmuiteam.qmui.widget.QMUILoadingView
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_ARCHIVED_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_MEMBER_ADD
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_MEMBER_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_MEMBER_ROLE_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_THEME_UPDATE
import im.valmeno.xrb.msg.mo.user.CMD_GROUP_CREATE
import im.valmeno.xrb.msg.mo.user.CMD_GROUP_DELETE
import im.valmeno.xrb.msg.mo.user.CMD_GROUP_POSITION_UPDATE
import im.valmeno.xrb.msg.mo.user.CMD_GROUP_RENAME
import kotlinx.coroutines.delay
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 按分组展示全部看板的列表页
 */
class AllGroupBoardListFragment : ListFragment<GroupKanbanAdapter>() {

    companion object {
        /**
         * 入口
         */
        fun newInstance(groupId: String): AllGroupBoardListFragment {
            // Stores the group id in the arguments under "group_id".
            val fragment = AllGroupBoardListFragment()
            val bundle = Bundle()
            bundle.putString("group_id", groupId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Assigned in initViews; lazyLoad's observer hides it, so initViews must run before the first
     * emission.
     */
    private lateinit var loadingView: QMUILoadingView
    /**
     * Kept so onConfigurationChanged can remove exactly the decoration added earlier before adding
     * a fresh one.
     */
    private var itemDecoration: RecyclerView.ItemDecoration? = null

    @Volatile
    private var dataLoaded = false

    /**
     * Scoped to the host activity through _mActivity, so the facade outlives this fragment's view;
     * the factory receives mLander.tag.
     */
    private val facade: BoardGroupFacade by lazy {
        ViewModelProvider(_mActivity, BoardGroupFacade.ViewModeFactory(mLander.tag)).get(BoardGroupFacade::class.java)
    }

    override fun parseArguments(bundle: Bundle?) {
        super.parseArguments(bundle)
        bundle?.let {
            bundle.getString("group_id", "ID_ALL")
        }
    }

    override fun isUserVisibilityRequired(): Boolean = true

    override fun shouldRegisterEventBus() = true

    /**
     * Every call attaches an observer to getAllKanban, and each emission replaces the entire
     * adapter list with setList. This is why the event handlers below call it as a full refresh.
     */
    override fun lazyLoad() {
        facade.getAllKanban().observe(this, {
            loadingView.visibility = View.GONE
            adapter.setList(it)
            dataLoaded = true
        })
    }

    private fun createItemDecoration(): RecyclerView.ItemDecoration {
        // Tablets space cards 12 dp both ways with the builder's default edge setting. Phones use
        // 16 dp horizontally and no edge spacing, leaving the outer margin to the 20 dp
        // RecyclerView padding set in setupRecyclerView.
        return if (DeviceUtils.isTablet(_mActivity)) {
            GridSpacingItemDecoration.newBuilder()
                .verticalSpacing(dpToPx(12f))
                .horizontalSpacing(dpToPx(12f))
                .build()
        } else {
            GridSpacingItemDecoration.newBuilder()
                .verticalSpacing(dpToPx(12f))
                .horizontalSpacing(dpToPx(16f))
                .includeEdge(false)
                .build()
        }
    }

    override fun setupRecyclerView(view: RecyclerView?) {
        view?.let {
            // Adds a decoration only when none is attached, so repeated setup calls do not stack
            // spacing.
            if (it.itemDecorationCount == 0) {
                itemDecoration = createItemDecoration()
                it.addItemDecoration(itemDecoration!!)
            }
            it.setHasFixedSize(true)
            // Lets cards scroll through the padding area instead of being clipped at it.
            it.clipToPadding = false

            if (DeviceUtils.isTablet(_mActivity)) {
                // The first value of the pair is the span count and the second is the end padding
                // in pixels.
                val pairSize = CardLayoutHelper.getSmallCardLayout(_mActivity)
                val paddingEnd = pairSize.second
                it.setPadding(dpToPx(20f), dpToPx(16f), paddingEnd, dpToPx(20f))
                it.layoutManager = GridLayoutManager(_mActivity, pairSize.first)
            } else {
                // Phones get 20 dp on both sides, 12 dp on top, 16 dp at the bottom, and a fixed
                // two columns.
                val padding = DensityUtils.dp2px(_mActivity, 20f)
                it.setPadding(padding, DensityUtils.dp2px(_mActivity, 12f), padding, DensityUtils.dp2px(_mActivity, 16f))
                it.layoutManager = GridLayoutManager(_mActivity, 2)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        adapter.recyclerView.let {
            // Only tablets rebuild the layout; on a phone the two-column grid stays as it was.
            if (DeviceUtils.isTablet(_mActivity)) {
                itemDecoration?.let { decoration -> it.removeItemDecoration(decoration) }
                // A new decoration is added only if removing the old one left the view with none
                // attached.
                if (it.itemDecorationCount == 0) {
                    itemDecoration = createItemDecoration()
                    it.addItemDecoration(itemDecoration!!)
                }

                val pairSize = CardLayoutHelper.getSmallCardLayout(_mActivity)
                val paddingEnd = pairSize.second
                it.setPadding(dpToPx(20f), dpToPx(16f), paddingEnd, dpToPx(20f))
                // Relies on setupRecyclerView having installed a GridLayoutManager.
                val layoutManager = it.layoutManager as GridLayoutManager
                layoutManager.spanCount = pairSize.first
                // Rebinds every item so the cards pick up the new span widths and padding.
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun createAdapter(): GroupKanbanAdapter {
        val adapter = GroupKanbanAdapter(mLander.tag)
        adapter.setOnItemClickListener { _, _, position ->
            if (ClickGuard.isClickAllowed()) {
                val data = adapter.getItem(position)
                if (data is ItemKanbanNode) {
                    // A node without a BoardDTO is the "create" cell; CMD_GROUP_CREATE below
                    // builds each new group with one such empty ItemKanbanNode.
                    if (data.boardDTO != null) {
                        //跳转至看板详情
                        data.boardDTO.let { openBoardDetail(it) }
                    } else {
                        // Walks backwards from the tapped position to the first RootNode whose
                        // children contain the item. Example: data [Root A, a1, create cell, Root
                        // B]; tapping position 2 checks index 1 (not a header), then index 0, Root
                        // A, which contains it, so A is the parent.
                        var parentPos: BaseNode? = null
                        if (position != 0) {
                            val targetItem = adapter.data[position]
                            var index = position - 1
                            while (index >= 0) {
                                val item = adapter.data[index]
                                if (item is RootNode && item.childNode != null && item.childNode.contains(targetItem)) {
                                    parentPos = item
                                    break
                                }
                                index--
                            }
                        }
                        // With a parent header the create page is preset to that group; otherwise
                        // it opens without a group.
                        if (parentPos is RootNode) {
                            //新建看板
                            openCreateBoard((parentPos as RootNode).groupId)
                        } else {
                            //新建看板
                            openCreateBoard()
                        }
                    }
                }
            }
        }
        adapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.iv_quick_opr) {
                val data = adapter.getItem(position)
                if (data !is ItemKanbanNode) {
                    return@setOnItemChildClickListener
                }
                // Create cells (no BoardDTO) and boards with a null id get no menu.
                data.boardDTO?.let { boardDTO ->
                    val boardId = boardDTO.id ?: return@setOnItemChildClickListener
                    // Same backward parent scan as the item click; the menu needs the parent's
                    // groupId for "set group".
                    var parentPos: BaseNode? = null
                    if (position != 0) {
                        val targetItem = adapter.data[position]
                        var index = position - 1
                        while (index >= 0) {
                            val item = adapter.data[index]
                            if (item is RootNode && item.childNode != null && item.childNode.contains(targetItem)) {
                                parentPos = item
                                break
                            }
                            index--
                        }
                    }
                    // No menu is shown unless a parent header was found.
                    parentPos?.let {
                        // Admins also get the archive and delete entries; other members get only
                        // star and set-group.
                        if (boardDTO.isAdmin(mLander.tag)) {
                            showCardOptionsMenu(
                                _mActivity,
                                starred = boardDTO.isStar,
                                onUpdateStar = { isStared ->
                                    facade.starKanban(boardId, !isStared)
                                },
                                onGroup = {
                                    jump2SelectGroup(boardId, (parentPos as RootNode).groupId)
                                },
                                archive = Pair(false) {
                                    showArchiveBoardDialog(_mActivity) {
                                        facade.archiveKanban(boardId)
                                    }
                                },
                                onDelete = {
                                    showDeleteBoardDialog(_mActivity) {
                                        // A board with a null name is passed as an empty string.
                                        facade.deleteKanbanGroupOrArchive(boardId, boardDTO.name ?: "")
                                    }
                                }
                            )
                        } else {
                            showCardOptionsMenu(
                                _mActivity,
                                starred = boardDTO.isStar,
                                onUpdateStar = { isStared ->
                                    facade.starKanban(boardId, !isStared)
                                },
                                onGroup = {
                                    jump2SelectGroup(boardId, (parentPos as RootNode).groupId)
                                }
                            )
                        }

                    }
                }
            }

        }
        return adapter
    }

    /**
     * 点击卡片列表「设置分组」进入选择分组页面
     */
    private fun jump2SelectGroup(curBoardId: String, curGroupId: String) {
        // Runs in the facade's coroutine. It waits 200 ms, then opens the select-group page with
        // board_id and group_id, and afterwards reports the "设置分组" shortcut.
        facade.launch {
            // 延迟 200ms 后再跳转
            delay(200)
            val bundle = Bundle()
            bundle.putString("board_id", curBoardId)
            bundle.putString("group_id", curGroupId)
            FragmentRootActivity.startSelectGroup(_mActivity, bundle)
            facade.reportShortcut("设置分组")
        }
    }

    //跳转至看板详情
    private fun openBoardDetail(boardDTO: BoardDTO) {
        // Passes the board id and its theme color under ThemeColors.ExtraKeys and opens with a
        // bottom-enter animation.
        ARouter.getInstance()
            .build("/board/detail/board/index")
            .withString(ThemeColors.ExtraKeys.boardId, boardDTO.id)
            .withInt(ThemeColors.ExtraKeys.boardThemeColor, boardDTO.themeColor)
            .withTransition(R.anim.activity_bottom_enter, R.anim.activity_no_anim)
            .navigation(_mActivity)
    }

    private fun openCreateBoard(groupId: String? = null) {
        ARouter.getInstance()
            .build("/board/create/board/index")
            .apply {
                // 具体分组时传递 groupId
                if (!groupId.isNullOrEmpty() && groupId != "ID_NO_GROUP" && groupId != "ID_ALL") {
                    withString("groupId", groupId)
                }
            }
            .withTransition(R.anim.activity_bottom_enter, R.anim.activity_no_anim)
            .navigation(_mActivity)

    }

    override fun initViews(view: View) {
        super.initViews(view)
        // Must be bound before lazyLoad's observer fires.
        loadingView = findView(R.id.cpb_loading) as QMUILoadingView
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_group_list_page
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGroupKanbanMoveUpdateEvent(boardGroupUpdateEvent: GroupKanbanMoveUpdateEvent) {
        // A board moved between groups elsewhere triggers a full reload rather than a node patch.
        lazyLoad()
    }

    /**
     * 星标状态变更.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBoardStarUpdateEvent(boardStarUpdateEvent: BoardStarUpdateEvent) {
        // Fetches the current board, then finds its node with indexOf on ItemKanbanNode(dto),
        // which depends on ItemKanbanNode equality.
        facade.getBoardById(boardStarUpdateEvent.boardId).observe(this, {
            it?.let { dto ->
                val position = adapter.data.indexOf(ItemKanbanNode(dto))
                if (position != -1) {
                    val data = adapter.getItem(position)
                    if (data is ItemKanbanNode) {
                        data.boardDTO?.let { it1 ->
                            if (it1.isStar xor dto.isStar) {
                                it1.isStar = dto.isStar
                                adapter.notifyItemChanged(position)
                            }
                        }
                    }
                }
            }
        })

    }

    /**
     * 看板分组变更.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveGroupMoveKanbanEvent(groupMoveKanbanEvent: GroupMoveKanbanEvent) {
        QtLog.logWarn("AllGroupBoardListFragment2 onReciveGroupMoveKanbanEvent,${groupMoveKanbanEvent}")
        // A null source or target group maps to the ungrouped header id, so moves from or to "no
        // group" use that header.
        val oldGroupId = groupMoveKanbanEvent.fromGroupId ?: "ID_NO_GROUP"
        val newGroupId = groupMoveKanbanEvent.toGroupId ?: "ID_NO_GROUP"

        // 删除旧分组的项
        run {
            // 找到旧的分组ID的分组节点
            val oldRootNode = adapter.data.firstOrNull{ it is RootNode && it.groupId == oldGroupId }
            // Builds a probe node holding only the board id and looks it up in the old header's
            // children by equality.
            oldRootNode?.let {
                val boardDTO = BoardDTO().also {
                    it.id = groupMoveKanbanEvent.boardId
                }
                val deleteChild = ItemKanbanNode(boardDTO)
                val findIndex = it.childNode?.indexOf(deleteChild) ?: -1
                if (findIndex != -1) {
                    val findItem = it.childNode?.get(findIndex)
                    QtLog.logError("getChildRealIndex:delete index ${findIndex}")
                    // Removes the stored child instance when it is available and falls back to
                    // removing by child index.
                    if (findItem != null) {
                        adapter.nodeRemoveData(it, findItem)
                    } else {
                        adapter.nodeRemoveData(it, findIndex)
                    }
                }
            }
        }
        // 查找没有子节点的未分组节点
        if (oldGroupId == "ID_NO_GROUP" && newGroupId != "ID_NO_GROUP") {
            adapter.data.any { it is RootNode && it.groupId == "ID_NO_GROUP" && it.childNode.isNullOrEmpty() }
        }
        // 加到未分组节点
        if (oldGroupId != "ID_NO_GROUP" && newGroupId == "ID_NO_GROUP") {
            // When a board moves into the ungrouped section and no ungrouped header exists, a
            // header titled "未分组" is appended at the end.
            val findItem = adapter.data.find { it is RootNode && it.groupId == "ID_NO_GROUP" }
            // 不存在就先加进去
            if (findItem == null) {
                adapter.addData(RootNode("未分组"))
            }
        }
        // 新增新分组的项
        run {
            // 找到新的分组ID的分组节点
            val newRootNode = adapter.data.firstOrNull{ it is RootNode && it.groupId == newGroupId }
            // Adds the board only when the target group's header is present in the list.
            newRootNode?.let {
                // 异步获取看板，位置为 -1 时不添加
                facade.getBoardById(groupMoveKanbanEvent.boardId).observe(this, { dto ->
                    dto?.let {
                        // facade.indexOfBoard computes the insertion slot within the header's
                        // current children; -1 means the board is not inserted.
                        val findIndex = facade.indexOfBoard(dto, newRootNode.childNode!!)
                        if (findIndex != -1) {
                            adapter.nodeAddData(newRootNode, findIndex, ItemKanbanNode(dto))
                        }
                    }
                })
            }
        }
    }

    /**
     * 看板成员变更
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveBoardMemberUpdateEvent(boardMemberUpdateEvent: BoardSyncState) {
        // Member removal drops the board when the removed account is the current user
        // (mLander.tag) or isLoaded is set. Member addition reloads everything only when the
        // current user was added.
        when (boardMemberUpdateEvent.index) {
            CMD_KANBAN_MEMBER_DELETE -> {
                // 与我相关时把这个看板从分组移除
                if (boardMemberUpdateEvent.accountId == mLander.tag || boardMemberUpdateEvent.isLoaded) {
                    val newKanban = BoardDTO().also {
                        it.id = boardMemberUpdateEvent.boardId
                    }
                    removeBoardFromGroup(newKanban)
                }
            }

            CMD_KANBAN_MEMBER_ADD -> {
                // 与我相关时全量刷新
                if (boardMemberUpdateEvent.accountId == mLander.tag) {
                    lazyLoad()
                }
            }
        }
    }

    /**
     * 看板更新收到
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveBoardUpdateEvent(boardUpdateEvent: BoardEvent) {
        // Name, theme and cover changes patch a single node; archive and delete remove the node or
        // reload the list.
        when (boardUpdateEvent.index) {
            CMD_KANBAN_NAME_UPDATE -> {
                // 改名
                renameBoardNode(boardUpdateEvent)
            }
            CMD_KANBAN_ARCHIVED_UPDATE -> {
                // 归档或者恢复
                handleArchiveEvent(boardUpdateEvent)
            }
            CMD_KANBAN_DELETE -> {
                // 删除看板
                removeBoardFromGroup(boardUpdateEvent.boardDTO)
            }
            // 看板内容更新封面的通知
            CMD_KANBAN_MEMBER_ROLE_UPDATE -> {
                boardUpdateEvent.let {
                    // Role updates only rebind the existing card; no field is copied from the
                    // event.
                    refreshBoardItem(it)
                }
            }
            CMD_KANBAN_THEME_UPDATE -> {
                // 改颜色
                updateBoardTheme(boardUpdateEvent)
            }
        }
    }

    /**
     * 分组的新增、删除、改名和移动
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveBoardUpdateEvent(kanbanGroupEvent: KanbanGroupEvent) {
        // Computed once before the switch: the header's position for this group, or -1 when it is
        // absent.
        val groupIndex = adapter.data.indexOfFirst { it is RootNode && it.groupId == kanbanGroupEvent.groupDTO.id }
        when (kanbanGroupEvent.index) {
            CMD_GROUP_CREATE -> {
                // Ignores a create for a group that is already shown. A new header starts with a
                // single create cell and is appended at the end.
                if (groupIndex == -1) {
                    val node = RootNode(kanbanGroupEvent.groupDTO.name, mutableListOf<BaseNode>(ItemKanbanNode()))
                    node.groupId = kanbanGroupEvent.groupDTO.id
                    adapter.addData(node)
                }
            }
            CMD_GROUP_DELETE -> {
                // Delete and rename are ignored when the group's header is not in the list.
                if (groupIndex != -1) {
                    adapter.removeAt(groupIndex)
                }
            }
            CMD_GROUP_RENAME -> {
                if (groupIndex != -1) {
                    val node = adapter.data[groupIndex]
                    if (node is RootNode) {
                        node.title = kanbanGroupEvent.groupDTO.name
                        adapter.notifyItemChanged(groupIndex)
                    }
                }
            }
            CMD_GROUP_POSITION_UPDATE -> {
                if (groupIndex == -1) {
                    return
                }
                val node = adapter.data[groupIndex]
                // The header is taken out first and then reinserted according to the locally
                // cached group order, which leaves out the "no_group_id" entry.
                adapter.removeAt(groupIndex)
                facade.getLocalKanbanGroups()?.let { groups ->
                    val sortedGroups = groups.filter { it.id != "no_group_id" }
                    val groupPosition = sortedGroups.indexOfFirst { it.id == kanbanGroupEvent.groupDTO.id }
                    if (groupPosition != -1) {
                        // Example: with the order [A, B, C], moving C gives groupPosition 2, so C
                        // is inserted after B's header and B's boards.
                        if (groupPosition > 0) {
                            // 插到前一个分组节点之后
                            val previousIndex = adapter.data.indexOfFirst {
                                it is RootNode && it.groupId == sortedGroups[groupPosition - 1].id
                            }
                            if (previousIndex >= 0) {
                                // Finds the first header after the previous group's header, which
                                // is where that group's children end. Example: data [A, a1, B, b1]
                                // after removing C; B is at 2, no header follows, so nextIndex is
                                // -1 and C is inserted at size 4.
                                val nextIndex = adapter.data.withIndex().indexOfFirst { it.index > previousIndex && it.value is RootNode }
                                adapter.addData(if (nextIndex == -1) adapter.data.size else nextIndex, node)
                            }
                            return
                        }
                        // A group that is first in the cached order goes to the top of the list.
                        adapter.addData(0, node)
                    }
                }
            }
        }
    }

    private fun updateBoardTheme(boardUpdateEvent: BoardEvent) {
        // Finds the card by ItemKanbanNode equality; getOrNull turns a -1 position into null
        // instead of throwing.
        val viewHolderPosition =
            adapter.data.indexOf(ItemKanbanNode(boardUpdateEvent.boardDTO))
        val item = adapter.data.getOrNull(viewHolderPosition)

        if (viewHolderPosition != -1) {
            if (item is ItemKanbanNode){
                item.boardDTO?.let { it1 ->
                    it1.themeColor = boardUpdateEvent.boardDTO.themeColor
                    adapter.notifyItemChanged(viewHolderPosition)
                }
            }
        }
    }

    private fun renameBoardNode(boardUpdateEvent: BoardEvent){
        // Same lookup as updateBoardTheme, but copies the new name into the stored DTO.
        val viewHolderPosition = adapter.data.indexOf(ItemKanbanNode(boardUpdateEvent.boardDTO))
        val item = adapter.data.getOrNull(viewHolderPosition)
        if (viewHolderPosition != -1) {
            if (item is ItemKanbanNode){
                item.boardDTO?.let { it1 ->
                    it1.name = boardUpdateEvent.boardDTO.name
                    adapter.notifyItemChanged(viewHolderPosition)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCreateBoard(boardEntry: BoardEntry) {
        // 创建看板后全量刷新一次
        lazyLoad()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun synOver(flagPair: FlagPair) {
        // Reloads only when the first flag of the pair is true.
        if (flagPair.first) {
            lazyLoad()
        }
    }

    /**
     * 看板部分内容变化1.封面更新.
     */
    private fun refreshBoardItem(boardUpdateEvent: BoardEvent) {
        // Finds the card and rebinds it without changing its data, so the adapter redraws it from
        // the stored DTO.
        val viewHolderPosition = adapter.data.indexOf(ItemKanbanNode(boardUpdateEvent.boardDTO))
        var viewItem = adapter.data.getOrNull(viewHolderPosition)

        if (viewHolderPosition != -1) {
            if (viewItem is ItemKanbanNode) {
                if (viewItem.boardDTO != null) {
                    viewItem.boardDTO?.let {
                        adapter.notifyItemChanged(viewHolderPosition)
                    }
                }
            }

        }
    }


    /**
     * 看板归档或者恢复事件
     * 归档为移除,恢复为重新刷新一遍看板位置
     */
    private fun handleArchiveEvent(boardUpdateEvent: BoardEvent) {
        val kanban = boardUpdateEvent.boardDTO
        val archived: Boolean = kanban.isArchived
        // Archiving removes the card in place; restoring reloads the whole list so the board
        // returns to its group.
        if (archived) {
            removeBoardFromGroup(kanban)
        } else {
            lazyLoad()
        }
    }

    private fun removeBoardFromGroup(boardDTO: BoardDTO) {
        // A null id, or no card in the list for that id, leaves the list unchanged.
        val boardId = boardDTO.id ?: return
        val find = adapter.data.find { it is ItemKanbanNode && it.boardDTO?.id == boardId }
            ?: return
        // The equality lookup gives the card's position so the backward scan can start from it.
        val viewHolderPosition = adapter.data.indexOf(ItemKanbanNode(boardDTO))
        if (viewHolderPosition != -1) {
            var parentPos: BaseNode? = null
            // A card at position 0, or one with no header above that contains it, is not removed.
            if (viewHolderPosition != 0) {
                val targetItem = adapter.data[viewHolderPosition]
                var index = viewHolderPosition - 1
                while (index >= 0) {
                    val item = adapter.data[index]
                    if (item is RootNode && item.childNode != null && item.childNode.contains(targetItem)) {
                        parentPos = item
                        break
                    }
                    index--
                }
            }
            parentPos?.let {
                // Removes the stored instance found by id from its parent header.
                adapter.nodeRemoveData(it, find)
                QtLog.logWarn(it.toString())
            }
        }
    }
}
