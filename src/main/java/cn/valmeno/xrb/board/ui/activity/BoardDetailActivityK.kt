/*
 * Shows one board as a horizontal RecyclerView of lists, each list row holding its own vertical
 * card list, and keeps it current. initData wires the facade (a ViewModel), the adapter and a
 * DragHelper, registers on the event bus, then loads the board from the local database and from
 * the server. Both results pass through showBoard, which resolves the account's role and the theme
 * again each time. The @Subscribe handlers run on the main thread and either patch single list
 * rows by adapter position with an AislePayload or reload the whole board. onDestroy undoes the
 * registration and the board subscription.
 */
package cn.valmeno.xrb.board.ui.activity

import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.ui.activity.KBLoginActivity
import cn.valmeno.xrb.base.ui.error.showWarnToast
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.board.sdk.ThemeColors.ExtraKeys
import cn.valmeno.xrb.board.sdk.event.AisleEvent
import cn.valmeno.xrb.board.sdk.event.BoardEvent
import cn.valmeno.xrb.board.sdk.event.BoardLabelEvent
import cn.valmeno.xrb.board.sdk.event.BoardSyncState
import cn.valmeno.xrb.board.sdk.event.CardAccountEvent
import cn.valmeno.xrb.board.sdk.event.CardEvent
import cn.valmeno.xrb.board.sdk.event.CardLabelEvent
import cn.valmeno.xrb.board.sdk.event.CardMoveEvent
import cn.valmeno.xrb.board.sdk.event.KanbanEvent
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.adapter.BoardDetailAdapter
import cn.valmeno.xrb.board.ui.domain.AislePayload
import cn.valmeno.xrb.board.ui.domain.AisleVO
import cn.valmeno.xrb.board.ui.domain.BoardDetailVO
import cn.valmeno.xrb.board.ui.domain.CardVO
import cn.valmeno.xrb.board.ui.domain.ext.toAisleVO
import cn.valmeno.xrb.board.ui.domain.ext.toCardVO
import cn.valmeno.xrb.board.ui.facade.BoardDetailFacade
import cn.valmeno.xrb.board.ui.helper.NoOpItemDragListener
import cn.valmeno.xrb.board.ui.helper.PositionUtils
import cn.valmeno.xrb.board.ui.helper.preview.ViewerHelper
import cn.valmeno.xrb.board.ui.helper.showArchiveListDialog
import cn.valmeno.xrb.board.ui.helper.showDeleteListDialog
import cn.valmeno.xrb.board.ui.helper.showDragGuide
import cn.valmeno.xrb.board.ui.helper.showListActionsMenu
import cn.valmeno.xrb.board.ui.state.BooleanState
import cn.valmeno.xrb.board.ui.widget.bottom.FilterBottomView
import cn.valmeno.xrb.board.ui.widget.bottom.InputEditTextBottomView
import cn.valmeno.xrb.board.ui.widget.dragadapter.helper.DragHelper
import com.alibaba.android.arouter.facade.annotation.Route
import com.lxj.xpopup.XPopup
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_LABEL_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_MEMBER_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_THEME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_AISLE_ARCHIVED_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_AISLE_CREATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_AISLE_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_AISLE_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_AISLE_POSITION_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_COVER_UPDATE
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 看板详情：清单横向排列，卡片在清单内纵向排列；清单与卡片的新增、改名、归档、拖动，卡片筛选。
 * Opened with the board's id (ExtraKeys.boardId) and, where the starter knows it, its theme colour
 * (ExtraKeys.boardThemeColor). Changes made here and by other members reach the screen as the
 * board service's events.
 */
@Route(path = "/board/detail/board/index")
open class BoardDetailActivityK : KBLoginActivity(), DragHelper.OnDragListener {

    /**
     * Obtained from ViewModelProvider in initData with a factory keyed by lander.tag, so a
     * recreated activity gets the same instance back from its ViewModelStore.
     */
    lateinit var facadeOf: BoardDetailFacade
    lateinit var adapterOf: BoardDetailAdapter
    private lateinit var topBar: QMUITopBarLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var dragHelper: DragHelper
    private lateinit var copyButton: View
    /**
     * Stays 0 until the intent or the first showBoard supplies a colour; the filter sheet, the
     * input sheets and the dialogs read it at the moment they open.
     */
    private var themeColor = 0
    /**
     * Starts as "observer", so nothing is editable before the board loads: no create-list row and
     * no dragging. showBoard replaces it with the resolved role.
     */
    private var role = "observer"

    override fun isWindowTranslucent() = R.layout.activity_board_detail

    /**
     * The order matters: the facade needs its boardId before loadBoard runs, and the RecyclerView
     * needs its layout manager before DragHelper is attached. The event bus is registered before
     * loading, so updates that arrive while the board loads still reach the handlers.
     */
    override fun initData() {
        facadeOf = ViewModelProvider(this, BoardDetailFacade.ViewModeFactory(lander.tag))
            .get(BoardDetailFacade::class.java)
        // A missing extra leaves the board id empty rather than null.
        facadeOf.boardId = intent.getStringExtra(ExtraKeys.boardId) ?: ""
        themeColor = intent.getIntExtra(ExtraKeys.boardThemeColor, 0)
        topBar = findViewById(R.id.topbar)
        recyclerView = findViewById(R.id.board_detail_recycler)
        // The lists sit side by side and scroll horizontally; each list row scrolls its cards
        // vertically in its own R.id.item_recycler.
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // DragHelper moves cards between the inner R.id.item_recycler lists. It receives every
        // touch from dispatchTouchEvent and reports drops to onDragFinished.
        dragHelper = DragHelper(recyclerView, R.id.item_recycler, this)
        adapterOf = BoardDetailAdapter()
        adapterOf.setServiceToken(lander.tag).setRole(role) // an aisle may arrive (2100) before the board is shown
            .setDragHelper(dragHelper)
            .setViewerHelper(ViewerHelper(this, lander.tag))
        // Shown while setList has given the adapter no rows, as for an observer on a board without
        // lists (observers get no create-list row).
        adapterOf.setEmptyView(R.layout.board_detail_empty_view)
        recyclerView.adapter = adapterOf
        ServiceRouter.getService(lander.tag, EventBusService::class.java).register(this)
        loadBoard()
        facadeOf.reportBoardStatistics()
    }

    override fun initListener() {
        setThrottledClickListener(topBar.addLeftBackImageButton(), Consumer<Any> { finish() })
        // The settings button does nothing until a board DTO has been loaded.
        setThrottledClickListener(topBar.addRightImageButton(R.drawable.icon_three_point_white, R.id.board_detail_page_setting),
            Consumer<Any> { facadeOf.boardDto?.let { facadeOf.navigateToBoardSetting(this) } })
        setThrottledClickListener(topBar.addRightImageButton(R.drawable.icon_board_filter, R.id.board_detail_page_filter),
            Consumer<Any> {
                XPopup.Builder(this).asCustom(FilterBottomView(this, lander.tag, themeColor)).show()
            })
        // Hidden until the server's board arrives; loadBoard then shows it only when the board is
        // not the account's own.
        copyButton = topBar.addRightTextButton(R.string.board_detail_page_copy_board, R.id.board_detail_page_copy)
        copyButton.visibility = View.GONE
        setThrottledClickListener(copyButton, Consumer<Any> {
            // Copying needs the loaded board. The copy takes its name (empty when null) and its
            // theme colour widened to Long, and CopyBoardObserver watches the result.
            val board = facadeOf.boardDto ?: return@Consumer
            facadeOf.copyBoard(board.name ?: "", board.themeColor.toLong()).data.observe(this, CopyBoardObserver(this))
        })
        // The row is looked up before the switch, so for the create-list row it is the synthetic
        // AisleVO that showBoard appended.
        adapterOf.setOnItemChildClickListener { _, view, position ->
            val aisle = adapterOf.getItem(position)
            when (view.id) {
                // The create-list row opens an empty input, and the entered text goes to
                // facadeOf.sendBoardUpdatedAt.
                R.id.rl_add_aisle -> showInput(-2, null) { facadeOf.sendBoardUpdatedAt(it) }
                // A card typed in a list's footer is created in that list, passing the list's name
                // or an empty one.
                R.id.rl_footer_add_card -> showInput(-1, null) {
                    facadeOf.createCardInAisle(aisle.id, aisle.name ?: "", it)
                }
                R.id.ll_item_aisle_header -> showAisleMenu(aisle)
            }
        }
        // After a whole list has been dragged, the adapter's reordered data and the index where
        // the drag ended go to sendBoardOrder.
        adapterOf.draggableModule.setOnItemDragListener(object : NoOpItemDragListener() {
            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, i: Int) {
                facadeOf.sendBoardOrder(adapterOf.data, i)
            }
        })
    }

    /**
     * The two loads share showBoard: the stored board renders first and the server's copy replaces
     * it when it arrives. A database error is only printed, while a server error shows a warning
     * toast. Only the server result sets the copy button.
     */
    private fun loadBoard() {
        addDisposable(facadeOf.getBoardDetailFromDb().subscribe({ showBoard(it) }, { it.printStackTrace() }))
        addDisposable(facadeOf.getBoardDetailFromServer2().subscribe({
            showBoard(it)
            copyButton.visibility = if (it.isOwnKanban) View.GONE else View.VISIBLE
        }, { it.showWarnToast(this) }))
    }

    /**
     * A detail without a board DTO is ignored, and the current rows stay on screen.
     */
    private fun showBoard(vo: BoardDetailVO) {
        val board = vo.boardDTO ?: return
        topBar.setTitle(board.name)
        themeColor = board.themeColor
        topBar.background = ColorUtil.createGradient(themeColor)
        // The role is resolved on every render, so a role change reaches the screen with the next
        // load.
        role = facadeOf.resolveMemberRole()
        // This is a fresh mutable copy, so appending the create-list row leaves the VO's own list
        // untouched.
        val aisles = vo.aisleVOList.orEmpty().toMutableList()
        if (role != "observer") {
            aisles.add(AisleVO.generateCreateAisle())
        }
        // The role and drag flags are set on the adapter before setList, so the rows it binds
        // already use them.
        adapterOf.refreshProviders(themeColor)
        adapterOf.setRole(role)
        adapterOf.dragEnabled = role != "observer"
        adapterOf.draggableModule.isDragEnabled = role != "observer"
        adapterOf.setList(aisles)
        // For an editor, when isSpotlightShown is true, the facade's hideSpotlight runs before the
        // drag guide is shown.
        if (role != "observer" && facadeOf.isSpotlightShown()) {
            facadeOf.hideSpotlight()
            showDragGuide(this)
        }
    }

    /**
     * The stored board again, filtered while a filter is on.
     */
    private fun reloadFromDb() {
        if (facadeOf.isFiltering) {
            facadeOf.getFilterCard().observe(this) { showBoard(it) }
        } else {
            addDisposable(facadeOf.getBoardDetailFromDb().subscribe({ showBoard(it) }, { it.printStackTrace() }))
        }
    }

    /**
     * The type reaches the input sheet unchanged; the callers pass -2 for list names and -1 for
     * card names. confirm receives the entered text.
     */
    private fun showInput(type: Int, text: String?, confirm: (String) -> Unit) {
        val input = InputEditTextBottomView(this)
        input.setThemeColor(themeColor)
        input.setInputType(type)
        input.setDefaultText(text)
        input.setOnConfirmListener { confirm(it) }
        XPopup.Builder(this).autoOpenSoftInput(true).asCustom(input).show()
    }

    private fun showAisleMenu(aisle: AisleVO) {
        val name = aisle.name ?: ""
        // Each action works on the list the menu was opened for. Rename sends only when the
        // entered text differs from the current name, passing both names. Archive and delete run
        // only once their confirmation dialogs are confirmed.
        showListActionsMenu(this, role,
            rename = {
                showInput(-2, name) { if (it != name) facadeOf.updateAisleName(aisle.id, it, name) }
            },
            copy = { CopyAisleActivity.start(this, facadeOf.boardId, aisle.id) },
            archive = { showArchiveListDialog(this, themeColor) { facadeOf.deleteAisleCards(aisle.id, name, true) } },
            delete = { showDeleteListDialog(this, themeColor) { facadeOf.renameAisle(aisle.id, name) } })
    }

    /**
     * DragHelper sees every touch first; when it returns true the touch is consumed and never
     * reaches the window's views.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean =
        dragHelper.onTouchEvent(ev) || super.dispatchTouchEvent(ev)

    /**
     * A card dropped in its own list or in another one: its new position is sent.
     */
    override fun onDragFinished(fromPosition: Int, toPosition: Int, item: Any, toIndex: Int) {
        // fromPosition and toPosition are adapter indexes of the lists the card left and entered;
        // toIndex is its index inside the target list.
        val card = item as CardVO
        val from = adapterOf.getItem(fromPosition)
        val to = adapterOf.getItem(toPosition)
        // The same list row means only the order inside that list changes.
        if (from == to) {
            facadeOf.sendCardMoveInAisle(to, card, toIndex)
        } else {
            // The card's aisleId changes before sending, so the card object handed to the move
            // already names the new list.
            card.aisleId = to.id
            facadeOf.sendCardMoveToAisle(from, to, card, toIndex)
        }
    }

    /**
     * Returns -1 when no row has this id; every caller treats -1 as a list that is not on screen.
     */
    private fun aislePosition(aisleId: String?) = adapterOf.data.indexOfFirst { it.id == aisleId }

    /**
     * Only real lists count here; the trailing create-list row is left out, so createAisle places
     * a new list among lists only.
     */
    private fun aisles() = adapterOf.data.filter { it.itemType == AisleVO.TYPE_AISLE }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAisleEvent(event: AisleEvent) {
        val dto = event.aisleDTO
        if (!facadeOf.isCurrentBoard(dto.boardId)) return
        val position = aislePosition(dto.id)
        // The create branch comes before the position check because a new list has no row yet; a
        // list restored from the archive that is not shown counts as created. createAisle answers
        // with an index and a VO, and the row is added only if no row with that id appeared
        // meanwhile, so a create and a restore of the same list add it once. Every later branch
        // needs a shown list.
        when {
            event.index == CMD_KB_AISLE_CREATE || (event.index == CMD_KB_AISLE_ARCHIVED_UPDATE && !dto.isArchived && position == -1) ->
                facadeOf.createAisle(aisles(), dto.toAisleVO()).observe(this) { (index, aisle) ->
                    if (aislePosition(aisle.id) == -1) adapterOf.addData(index, aisle)
                }
            position == -1 -> return
            event.index == CMD_KB_AISLE_NAME_UPDATE -> {
                adapterOf.getItem(position).name = dto.name
                adapterOf.notifyItemChanged(position, AislePayload(AislePayload.ABOUT_AISLE, CMD_KB_AISLE_NAME_UPDATE))
            }
            // The data is re-sorted in place and the row moves from its old index to its new one.
            // For example, a list at index 0 that sorts to index 2 gives notifyItemMoved(0, 2); a
            // list that stays put sends no move.
            event.index == CMD_KB_AISLE_POSITION_UPDATE -> {
                val aisle = adapterOf.getItem(position)
                aisle.position = dto.position
                PositionUtils.sortAisles(adapterOf.data)
                val to = adapterOf.data.indexOf(aisle)
                if (to != position) adapterOf.notifyItemMoved(position, to)
            }
            // Deleted lists and newly archived lists both leave the board.
            event.index == CMD_KB_AISLE_DELETE || (event.index == CMD_KB_AISLE_ARCHIVED_UPDATE && dto.isArchived) -> adapterOf.removeAt(position)
        }
    }

    /**
     * Cards are drawn inside their list's row, so a card change redraws that row with the facade's
     * payload, and a card whose list isn't shown is ignored. A cover change goes through
     * updateCardAttribute in a coroutine instead of a plain notify.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCardEvent(event: CardEvent) {
        val card = event.cardDTO.toCardVO()
        if (!facadeOf.isCurrentBoard(card.boardId)) return
        val position = aislePosition(card.aisleId)
        if (position == -1) return
        val payload = facadeOf.addAislePayload(toIndex = event.index, cardVO = card)
        if (event.index == CMD_KB_CARD_COVER_UPDATE) {
            facadeOf.launchUI { updateCardAttribute(card.aisleId, card.id, card, position, payload) }
        } else {
            adapterOf.notifyItemChanged(position, payload)
        }
    }

    /**
     * A move notifies both lists separately, a removal from the old one and an addition to the new
     * one, each only if shown. When both ids name the same list, that row gets both payloads,
     * removal first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCardMoveEvent(event: CardMoveEvent) {
        val card = event.cardDTO.toCardVO()
        if (!facadeOf.isCurrentBoard(card.boardId)) return
        val from = aislePosition(event.beforeAisleId)
        val to = aislePosition(event.afterAisleId)
        if (from != -1) {
            adapterOf.notifyItemChanged(from, AislePayload(AislePayload.ABOUT_CARD_REMOVE, event.index).also { it.cardVO = card })
        }
        if (to != -1) {
            adapterOf.notifyItemChanged(to, AislePayload(AislePayload.ABOUT_CARD_ADD, event.index).also { it.cardVO = card })
        }
    }

    /**
     * filterAisleCards finds the row holding the card and the card itself; if either is missing,
     * the card is not on screen. The payload carries the account the event names.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCardAccountEvent(event: CardAccountEvent) {
        val (position, card) = facadeOf.filterAisleCards(event.boardId, event.cardId, adapterOf.data)
        if (position == -1 || card == null) return
        adapterOf.notifyItemChanged(position, AislePayload(AislePayload.ABOUT_CARD_MEMBER, event.index).also {
            it.cardVO = card
            it.accountId = event.accountId
        })
    }

    /**
     * This uses the same lookup as onCardAccountEvent; the payload carries the label the event
     * names.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCardLabelEvent(event: CardLabelEvent) {
        val (position, card) = facadeOf.filterAisleCards(event.boardId, event.cardId, adapterOf.data)
        if (position == -1 || card == null) return
        adapterOf.notifyItemChanged(position, AislePayload(AislePayload.ABOUT_CARD_LABEL, event.index).also {
            it.cardVO = card
            it.labelId = event.labelId
        })
    }

    /**
     * The filter's confirm (true) or reset (false).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFilterState(state: BooleanState) {
        // A reset clears the facade's filter first, so reloadFromDb takes its unfiltered branch; a
        // confirm keeps the filter and reloads filtered.
        if (!state.enabled) {
            facadeOf.clearFilter()
        }
        reloadFromDb()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBoardEvent(event: BoardEvent) {
        if (!facadeOf.isCurrentBoard(event.boardDTO.id)) return
        when (event.index) {
            CMD_KANBAN_NAME_UPDATE -> topBar.setTitle(event.boardDTO.name)
            // A theme change rebuilds the adapter's providers for the new colour and redraws every
            // row.
            CMD_KANBAN_THEME_UPDATE -> {
                themeColor = event.boardDTO.themeColor
                topBar.background = ColorUtil.createGradient(themeColor)
                adapterOf.refreshProviders(themeColor)
                adapterOf.notifyDataSetChanged()
            }
            // A deleted board closes the screen.
            CMD_KANBAN_DELETE -> finish()
        }
    }

    /**
     * A member who leaves the board leaves its cards; the current account leaving closes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemberEvent(state: BoardSyncState) {
        if (state.index != CMD_KANBAN_MEMBER_DELETE || !facadeOf.isCurrentBoard(state.boardId)) return
        // Otherwise the cards lose that member, and every row is redrawn only when
        // deleteCardMember reports true.
        if (state.isLoaded) {
            finish()
        } else {
            facadeOf.deleteCardMember(state.accountId, adapterOf.data).observe(this) {
                if (it) adapterOf.notifyDataSetChanged()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBoardLabelEvent(event: BoardLabelEvent) {
        if (event.index != CMD_KANBAN_LABEL_DELETE || !facadeOf.isCurrentBoard(event.boardId)) return
        // Only label deletions on this board are handled; the rows redraw only when
        // deleteBoardLabel reports true.
        facadeOf.deleteBoardLabel(event.boardLabelDTO, adapterOf.data).observe(this) {
            if (it) adapterOf.notifyDataSetChanged()
        }
    }

    /**
     * The server asks for the board's cards again: they are synced from the start and shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onKanbanEvent(event: KanbanEvent) {
        if (!facadeOf.isCurrentBoard(event.kanbanId)) return
        // The board is reloaded from the database only after resetKanbanSync reports back.
        facadeOf.resetKanbanSync().observe(this) { reloadFromDb() }
    }

    override fun onDestroy() {
        // Unregistering mirrors the registration in initData, and the board subscription is
        // dropped before the base class tears down.
        ServiceRouter.getService(lander.tag, EventBusService::class.java).unregister(this)
        facadeOf.unsubscribeBoard()
        super.onDestroy()
    }
}
