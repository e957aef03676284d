/*
 * ViewModel facade for board groups: it resolves services lazily by token, reads boards and groups
 * from the local database service, and falls back to the server for a single board. The LiveData
 * methods each create a fresh LiveData, launch a coroutine and post one result; boards are ordered
 * against a group's kanbanIds by sortBoardsByRegulation. Group and board changes such as moves,
 * stars and archiving go out through the message service rather than being written here, and most
 * of them also send a tracking event. Two fields hold state across calls: lastKanbanGroups carries
 * each group's open flag between loads, and needPlaceholderBoard must be set before
 * collectBoardsForGroups to affect its trailing empty board.
 */
package cn.valmeno.xrb.board.ui.facade

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import cn.valmeno.xrb.base.service.exception.APIServerException
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.DataListing
import cn.valmeno.xrb.base.service.model.DataResult
import cn.valmeno.xrb.base.service.model.MutableDataListing
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.service.HttpService
import cn.valmeno.xrb.base.service.thread.ThreadHelper
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.BaseViewModel
import cn.valmeno.xrb.board.sdk.BoardService
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import cn.valmeno.xrb.board.sdk.model.KanbanGroupDTO
import cn.valmeno.xrb.board.service.BoardDbOperationService
import cn.valmeno.xrb.board.service.api.GroupApi
import cn.valmeno.xrb.board.service.api.KanbanApi
import cn.valmeno.xrb.board.ui.domain.node.ItemKanbanNode
import cn.valmeno.xrb.board.ui.domain.node.RootNode
import cn.valmeno.xrb.ma.sdk.CommonTrackService
import cn.zenranix.socket.sdk.BoardSendMessageService

import com.chad.library.adapter.base.entity.node.BaseNode

import im.valmeno.xrb.http.BaseRes
import im.valmeno.xrb.http.kanban.model.Kanban

/**
 * Every service except the tracking service is looked up with this instance's serviceToken on
 * first use, so one instance serves one token.
 */
class BoardGroupFacade(private val serviceToken: String) : BaseViewModel() {
    val mBoardDBService by lazy {
        ServiceRouter.getService(serviceToken, BoardDbOperationService::class.java)
    }
    val mApi by lazy {
        ServiceRouter.getService(serviceToken, HttpService::class.java).create(GroupApi::class.java)
    }
    private val mBoardApi by lazy {
        ServiceRouter.getService(serviceToken, HttpService::class.java).create(KanbanApi::class.java)
    }
    val eventBusService by lazy {
        ServiceRouter.getService(serviceToken, EventBusService::class.java)
    }
    private val mBoardMessageService by lazy {
        ServiceRouter.getService(serviceToken, BoardSendMessageService::class.java)
    }
    val mBoardService by lazy {
        ServiceRouter.getService(serviceToken, BoardService::class.java)
    }
    /**
     * The tracking service is looked up without the token.
     */
    private val mCommonTrackService: CommonTrackService by lazy {
        ServiceRouter.getService(CommonTrackService::class.java)
    }

    fun obtainBoardFromDb(boardId: String): BoardDTO? {
        return mBoardDBService.getBoardById(boardId)
    }

    /**
     * 根据boardId从服务端获取看板信息
     *
     * @param boardId 看板id
     * @return 看板信息
     */
    fun obtainBoardFromServer(boardId: String): BoardDTO? {
        // execute() runs the request synchronously on the calling thread. A null body, a non-zero
        // code, null data or any thrown exception is logged and turned into a null return.
        return try {
            val baseRes: BaseRes<Kanban> = mBoardApi.getKanban(boardId).execute().body()
                ?: throw APIServerException("BaseRes is null.")
            if (baseRes.code != 0) {
                throw APIServerException(baseRes)
            }
            val data = baseRes.data ?: throw APIServerException("BaseRes data is null.")
            mBoardDBService.convertKanban(data)
        } catch (e: Exception) {
            QtLog.logWarn("obtainBoardFromServer error,msg is ${e.localizedMessage}")
            null
        }
    }

    fun reportShortcut(shortcutname: String) {
        mCommonTrackService.trackKanbanShortcutMenu(shortcutname)
    }

    /**
     * Volatile because it is written inside launched coroutines and read by later calls to
     * getKanbanGroups.
     */
    @Volatile
    private var lastKanbanGroups: List<KanbanGroupDTO>? = null

    fun getKanbanGroups(): LiveData<List<KanbanGroupDTO>> = MutableLiveData<List<KanbanGroupDTO>>().apply {
        launch {
            mBoardService.getKanbanGroups().let { list ->
                val previous = lastKanbanGroups
                list.forEach {
                    // isOpen is carried over from the list posted by an earlier call. When
                    // there is none, it is false.
                    it.isOpen = previous?.find { group -> group.id == it.id }?.isOpen ?: false
                }
                // Stored before posting, so the next call carries open states over from this list.
                lastKanbanGroups = list
                postValue(list)
            }
        }
    }

    fun getBoardById(boardId: String): LiveData<BoardDTO> = MutableLiveData<BoardDTO>().apply {
        launch {
            // The server is queried only when the database has no board. If both return null,
            // nothing is posted and observers never receive a value.
            val board = obtainBoardFromDb(boardId) ?: obtainBoardFromServer(boardId)
            if (board != null) {
                postValue(board)
            }
        }
    }

    /**
     * 获取未分组的看板列表
     */
    fun collectBoardsForGroups(): MutableList<BoardDTO>? {
        // The group with id "no_group_id" is not a real group; only its kanbanIds are used, as the
        // sort order for ungrouped boards.
        val allGroups = getLocalKanbanGroups()
        val defaultGroup = allGroups?.find { it.id == "no_group_id" }
        val groups = allGroups?.filter { it.id != "no_group_id" }
        // With no real groups, every board from listBoards(false) is returned, and an empty
        // BoardDTO is appended whatever needPlaceholderBoard says.
        if (groups.isNullOrEmpty()) {
            val collectedBoards = mBoardDBService.listBoards(false)?.toMutableList() ?: return null
            sortBoardsByRegulation(collectedBoards, defaultGroup?.kanbanIds ?: emptyList())
            collectedBoards.add(BoardDTO())
            return collectedBoards
        }
        // Boards claimed by any real group are removed from the ids with flag false. For example,
        // ids [a, b, c] with group ids [b] leave [a, c], which are then loaded and sorted.
        val groupBoardIds = groups.mapNotNull { group -> group.kanbanIds }.flatten()
        val collectedBoards = mBoardDBService.listBoardIdsByFlag(false)?.toMutableList()?.apply {
            removeAll(groupBoardIds)
        }?.let {
            mBoardDBService.listBoardsByIds(it)
        }?.toMutableList() ?: return null
        sortBoardsByRegulation(collectedBoards, defaultGroup?.kanbanIds ?: emptyList())
        if (needPlaceholderBoard) {
            collectedBoards.add(BoardDTO())
        }
        return collectedBoards
    }

    fun getBoardsByGroupId(groupId: String): List<BoardDTO> {
        // Each early return gives a single empty BoardDTO, so the result is never empty; otherwise
        // the empty board trails the sorted group boards.
        if (mBoardDBService.getKanbanGroup(groupId) == null) return listOf(BoardDTO())
        val searchedGroup = mBoardDBService.getKanbanGroup(groupId)

        val groupBoardOrder = searchedGroup?.kanbanIds

        if (groupBoardOrder.isNullOrEmpty()) return listOf(BoardDTO())

        val collectedBoards = mBoardDBService.listBoardsByIds(groupBoardOrder)?.toMutableList() ?: return listOf(BoardDTO())

        sortBoardsByRegulation(collectedBoards, groupBoardOrder)
        collectedBoards.add(BoardDTO())
        return collectedBoards
    }

    fun getAllKanban(): LiveData<List<RootNode>> = MutableLiveData<List<RootNode>>().apply {
        launch {
            postValue(getKanbanNode())
        }
    }

    /**
     * Read only by collectBoardsForGroups, and only when real groups exist.
     */
    private var needPlaceholderBoard: Boolean = false

    fun setAddPlaceholderBoard(value: Boolean) {
        needPlaceholderBoard = value
    }

    /**
     * 获取所有看板小组列表
     */
    fun getLocalKanbanGroups(): List<KanbanGroupDTO>? = mBoardDBService.listKanbanGroups()

    /**
     * 修改看板分组
     * @param id 分组ID
     * @param name 修改后的分组名称
     */
    fun editKanbanGroup(id: String, name: String): DataListing<KanbanGroupDTO> = MutableDataListing<KanbanGroupDTO>().apply {
        launch { editKanbanGroupTask(this@apply, id, name) }
    }

    /**
     * 获取看板分组简略信息列表
     * @param force 是否加入“不分组”项
     */
    fun getKanbanGroupList(force: Boolean = true): LiveData<List<KanbanGroupDTO>> = MutableLiveData<List<KanbanGroupDTO>>().apply {
        launch { getKanbanGroupListLambda(this@apply, this@BoardGroupFacade, force) }
    }

    fun getNoGroupKanbans(): LiveData<MutableList<BoardDTO>?> = MutableLiveData<MutableList<BoardDTO>?>().apply {
        launch { NoGroupKanbansLambda(this@apply, this@BoardGroupFacade).invoke(this) }
    }

    fun getAllKanbanGroups(): LiveData<List<KanbanGroupDTO>> = MutableLiveData<List<KanbanGroupDTO>>().apply {
        launch { GetKanbanGroupsLambda(this@apply, this@BoardGroupFacade).invoke(this) }
    }

    /**
     * 构建看板分组树，未分组的看板放在最后
     */
    suspend fun getKanbanNode(): List<RootNode> = runInBackground {
        // Boards are removed from allKanbans as groups claim them, so only unclaimed boards reach
        // the final "未分组" node.
        val allKanbans = mBoardDBService.listBoards(false)?.toMutableList()
        val allGroups = getLocalKanbanGroups()
        val defaultGroupIds = allGroups?.find { it.id == "no_group_id" }
        val groups = allGroups?.filter { it.id != "no_group_id" }
        val trees: MutableList<RootNode> = mutableListOf()
        // With no real groups, the result is always a single "未分组" node, even when allKanbans is
        // null and the node has null children.
        if (groups.isNullOrEmpty()) {
            allKanbans?.also {
                sortBoardsByRegulation(it, defaultGroupIds?.kanbanIds ?: emptyList())
            }
            return@runInBackground listOf(
                RootNode(
                    "未分组",
                    allKanbans?.map<BoardDTO, BaseNode> { ItemKanbanNode(it) }?.toMutableList()
                )
            )
        }
        // Groups are visited in stored order. A board listed in two groups appears only under the
        // first, because it is removed from allKanbans there.
        groups.forEach {
            val kanbanIdsInGroup = it.kanbanIds
            // A group with no ids gets a single placeholder node so it can still show an empty
            // row.
            if (kanbanIdsInGroup.isNullOrEmpty()) {
                val emptyNode = RootNode(
                    it.name,
                    mutableListOf<BaseNode>(
                        ItemKanbanNode()
                    )
                )
                emptyNode.groupId = it.id
                trees.add(emptyNode)
            } else {
                val groupItems: List<BaseNode> = allKanbans?.let { boards ->
                    val boardsInGroup =
                        boards.filter { kanban -> kanbanIdsInGroup.contains(kanban.id) }.toMutableList()
                    boards.removeAll(boardsInGroup)
                    sortBoardsByRegulation(boardsInGroup, kanbanIdsInGroup)
                    boardsInGroup.map<BoardDTO, BaseNode> { board -> ItemKanbanNode(board) }.toMutableList()
                        .apply { add(ItemKanbanNode() /* just as place holder */) }
                } ?: listOf(ItemKanbanNode())
                val groupNode = RootNode(it.name, groupItems.toMutableList())
                groupNode.groupId = it.id
                trees.add(groupNode)
            }
        }
        val rootTrees = trees.toMutableList().apply {
            // The "未分组" node is added only when unclaimed boards remain.
            if (allKanbans.isNullOrEmpty()) return@apply
            sortBoardsByRegulation(allKanbans, defaultGroupIds?.kanbanIds ?: emptyList())
            add(RootNode("未分组",
                allKanbans.map<BoardDTO, BaseNode> {
                    ItemKanbanNode(it)
                }.toMutableList())
            )
        }
        rootTrees
    }

    fun deleteKanbanGroupOrArchive(kanbanId: String, kanbanName: String) {
        val subFrom = "删除"
        // Sends a yield message for the board and records a shortcut event labelled "删除".
        mBoardMessageService.sendBoardYield(kanbanId, kanbanName)
        reportShortcut(subFrom)
    }

    /**
     * 根据规则上排序
     */
    fun sortBoardsByRegulation(
        boardDTOs: MutableList<BoardDTO>,
        regulationOrder: List<String>
    ) {
        if (regulationOrder.isEmpty()) return
        if (boardDTOs.isEmpty()) return
        // indexOf gives -1 for ids not in the order, so those boards sort first, in their existing
        // order, because sortWith is stable. For example, order [x, y] with boards [y, z, x] gives
        // keys [1, -1, 0] and the result [z, x, y].
        boardDTOs.sortWith(compareBy<BoardDTO> { regulationOrder.indexOf(it.id) })
    }

    /**
     * 删除看板分组
     * @param id 看板分组ID
     */
    fun deleteKanbanGroup(id: String): DataListing<String> = MutableDataListing<String>().apply {
        launch { deleteKanbanGroupTask(this@apply, id) }
    }

    /**
     * 将看板归档
     * @param kanbanId 看板id
     */
    fun archiveKanban(kanbanId: String) {
        val subFrom = "归档"
        // The flag is sent as true, and the shortcut event is labelled "归档".
        mBoardMessageService.sendBoardJoinFlag(kanbanId, true)
        reportShortcut(subFrom)
    }

    /**
     * 埋点上报
     */
    fun reportCommonTrack() {
        mCommonTrackService.trackManageGroup()
    }

    /**
     * 创建看板分组
     * @param name 看板分组名称
     */
    fun createKanbanGroup(name: String, createTime: Long): DataListing<KanbanGroupDTO> = MutableDataListing<KanbanGroupDTO>().apply {
        launch { createKanbanGroupTask(this@apply, name, createTime) }
    }

    /**
     * 更新看板
     * @param subFrom 消息来源
     * @param boardName 看板名称
     * @param kanbanId 看板id
     */
    fun updateKanban(subFrom: String?, boardName: String?, kanbanId: String) {
        mBoardMessageService.sendBoardMemberChange(subFrom, boardName, kanbanId)
    }

    /**
     * 设置看板星标
     * @param kanbanId 看板id
     * @param isStar 是否设置星标
     */
    fun starKanban(kanbanId: String, isStar: Boolean) {
        mBoardMessageService.sendBoardStatus(kanbanId, isStar)
        // The shortcut label follows the new star state.
        reportShortcut(if (isStar) "星标" else "取消星标")
    }

    /**
     * 移动看板分组
     * @param source 看板分组列表
     * @param targetIndex 移动后的位置
     */
    fun moveKanbanGroup(source: List<KanbanGroupDTO>, targetIndex: Int) {
        // The caller's list, already in its new order, is copied before the background work runs.
        // moveData is the group now at targetIndex.
        val groupsCopy = source.toMutableList()
        ThreadHelper.execute {
            val groupList = mBoardDBService.listKanbanGroups()?.filter { it.id != "no_group_id" }
            val moveData = groupsCopy[targetIndex]
            var deadLine: Long
            // Positions fall from first to last, so the last slot gets MAGIC_MOVE_NUMBER less than
            // a neighbour. When the database has groups, its last group's position is used instead
            // of the list's previous entry.
            if (targetIndex == groupsCopy.lastIndex) {
                deadLine = groupsCopy[targetIndex - 1].position - MAGIC_MOVE_NUMBER
                if (!groupList.isNullOrEmpty()) {
                    deadLine = groupList.last().position - MAGIC_MOVE_NUMBER
                }
            } else {
                val afterData = groupsCopy[targetIndex + 1]
                // The first slot gets MAGIC_MOVE_NUMBER more than the next group. A middle slot
                // gets the floored midpoint of its neighbours, for example (3145728 + 1048576) / 2
                // = 2097152.
                deadLine = when (targetIndex) {
                    0 -> {
                        afterData.position + MAGIC_MOVE_NUMBER
                    }

                    else -> (groupsCopy[targetIndex - 1].position + afterData.position) / 2
                }
                // 以数据库中的分组顺序重新计算位置
                if (!groupList.isNullOrEmpty()) {
                    // When the following group is found in the database list, the value is
                    // recomputed against its database neighbour, which may differ from the
                    // caller's list. If it is not found, the earlier value stands.
                    val checkPosition = groupList.indexOfFirst { group -> afterData.id == group.id }
                    if (checkPosition != -1) {
                        deadLine = if (checkPosition == 0) {
                            afterData.position + MAGIC_MOVE_NUMBER
                        } else {
                            (groupList[checkPosition - 1].position + afterData.position) / 2
                        }
                    }
                }
            }
            // The new position goes out as a message; the database is not updated here.
            mBoardMessageService.sendBoardDeadline(moveData.id, deadLine)
        }
    }

    /**
     * Every node is cast to ItemKanbanNode, and placeholder nodes without a board are dropped.
     */
    fun indexOfBoard(boardDTO: BoardDTO, baseNodes: List<BaseNode>): Int {
        val boardList = baseNodes.map { it as ItemKanbanNode }
            .filter { it.boardDTO != null }.map { it.boardDTO!! }.toMutableList()
        // Appending the board before indexOf means the result is the index of the first equal
        // board already in the list, or else the list's original size, never -1. For example,
        // three boards without a match give 3.
        boardList.add(boardDTO)
        val checkPosition = boardList.indexOf(boardDTO)
        return checkPosition
    }

    /**
     * 根据小组ID获取其小组内的数据
     * @param groupId 小组ID
     * @return 小组内的数据
     */
    fun getKanbanGroupByGroupId(groupId: String): LiveData<KanbanGroupDTO> = MutableLiveData<KanbanGroupDTO>().apply {
        launch {
            // Nothing is posted when the group does not exist.
            mBoardDBService.getKanbanGroup(groupId)?.also {
                postValue(it)
            }
        }
    }

    /**
     * modelClass is ignored; every request gets a new BoardGroupFacade cast to T.
     */
    class ViewModeFactory(private val serviceToken: String) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return BoardGroupFacade(serviceToken) as T
        }
    }

    companion object {
        /**
         * 1 shl 20 = 1048576, the position gap used when a group moves to either end.
         */
        private const val MAGIC_MOVE_NUMBER = 1 shl 20
    }
}
