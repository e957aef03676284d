/*
 * Shows the signed-in user's completed cards, loaded once through MyCardFacade.getComplexCards
 * with the query type from the launching intent, and keeps the list current from EventBus card
 * events. The activity registers on the bus in preInit and unregisters in onDestroy. Each handler
 * finds the card in the adapter's data, changes that ComplexCardDTO in place and redraws only that
 * row. Completion, archive and delete events instead remove a row or append a new one. Tablets get
 * a staggered grid whose span count and right padding come from CardSpanHelper, and phones get a
 * single-column linear list.
 */
package cn.valmeno.xrb.mine.activity

import android.content.Intent
import android.content.res.Configuration
import android.text.TextUtils
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.JsonUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.activity.KBLoginActivity
import cn.valmeno.xrb.base.ui.helper.preview.ImagePreviewHelper
import cn.valmeno.xrb.base.ui.widget.decoration.LinearSpacingItemDecoration
import cn.valmeno.xrb.base.ui.widget.decoration.v2.RecyclerViewDivider
import cn.valmeno.xrb.board.sdk.ThemeColors
import cn.valmeno.xrb.board.sdk.event.AttachmentEvent
import cn.valmeno.xrb.board.sdk.event.CardAccountEvent
import cn.valmeno.xrb.board.sdk.event.CardEvent
import cn.valmeno.xrb.board.sdk.event.CardLabelEvent
import cn.valmeno.xrb.board.sdk.event.CardRelationEvent
import cn.valmeno.xrb.board.sdk.event.CardToDoEvent
import cn.valmeno.xrb.board.sdk.model.AttachmentDTO
import cn.valmeno.xrb.board.sdk.model.CardDTO
import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO
import cn.valmeno.xrb.mine.CardSpanHelper
import cn.valmeno.xrb.mine.R
import cn.valmeno.xrb.mine.adapter.CompletedCardAdapter
import cn.valmeno.xrb.mine.facade.MyCardFacade
import cn.valmeno.xrb.mine.helper.preview.ViewerHelper
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ARCHIVED_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ATTACHMENT_ADD
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ATTACHMENT_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ATTACHMENT_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_COMMENT_COUNT_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_COVER_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_DEADLINE_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_LABEL_ADD
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_LABEL_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_MEMBER_ADD
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_MEMBER_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_RELATION
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_STATUS_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CHECK_CREATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CHECK_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CHECK_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CHECK_STATUS_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_TODO_CREATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_TODO_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_TODO_NAME_UPDATE
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 已完成的卡片
 */
@Route(path = "/mine/completed/card/index")
class CompletedCardActivity : KBLoginActivity() {
    /**
     * Created lazily, on first use in initData. The span count handed to the adapter is computed
     * once here; later rotations change only the layout manager's span count in
     * onConfigurationChanged.
     */
    private val adapter by lazy { createAdapter() }
    /**
     * One facade, keyed by the lander tag, serves the initial load, cover lookups in the cover
     * event and the board and aisle lookups in addCompletedCard.
     */
    private val facade by lazy { MyCardFacade(getLander().tag) }
    /**
     * Built on first use with the facade's service token. Any access constructs it, including the
     * calls in onActivityResult and onDestroy, even if no cover was ever tapped.
     */
    private val viewerHelper: ViewerHelper by lazy { ViewerHelper(this, facade.serviceToken) }

    private lateinit var topBar: QMUITopBarLayout

    /**
     * Read from the "parameter" extra in preInit, defaulting to 0, and passed unchanged to
     * getComplexCards in afterInit.
     */
    private var queryType = 0

    override fun isWindowTranslucent(): Int = R.layout.mine_activity_completed_card_list

    private fun createAdapter(): CompletedCardAdapter {
        val spanCount = CardSpanHelper.calculateSpanCount(this)
        return CompletedCardAdapter(getLander().tag, spanCount).apply {
            // Row taps open the card detail route with the row's board id, theme color and card
            // id, and mark that the user did not come from a board detail screen.
            setOnItemClickListener { _, _, position ->
                getItem(position).run {
                    ARouter.getInstance().build("/card/detail/index")
                        .withString(ThemeColors.ExtraKeys.boardId, boardId)
                        .withInt(ThemeColors.ExtraKeys.boardThemeColor, themeColor)
                        .withString("cardId", id)
                        .withBoolean("isComeFromBoardDetail", false)
                        .withTransition(R.anim.activity_bottom_enter, R.anim.activity_no_anim)
                        .navigation(this@CompletedCardActivity)
                }
            }
            // Only the cover image child is handled. When coverAttachmentDTO is null the let block
            // is skipped and nothing opens; otherwise the viewer gets a one-element list starting
            // at index 0.
            setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.iv_card_cover -> {
                        getItem(position).coverAttachmentDTO?.let {
                            viewerHelper.openViewer(supportFragmentManager, listOf(it), 0)
                        }?.preLoad()
                    }
                }
            }
        }
    }

    /**
     * EventBus registration happens here, before afterInit starts the load. Events that arrive
     * while the list is still empty fail indexOfCard, which returns -1, and are dropped. The
     * exception is status and archive events, which can still append a card.
     */
    override fun preInit() {
        super.preInit()
        com.qmuiteam.qmui.util.QMUIStatusBarHelper.setStatusBarLightMode(this)
        queryType = intent.getIntExtra("parameter", 0)
        getLander().resolve(EventBusService::class.java).register(this)
    }

    /**
     * Results are passed on so the viewer opened from a cover tap can receive what it launched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        viewerHelper.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Only tablets are adjusted here. The cast to StaggeredGridLayoutManager relies on
     * setupRecyclerView having installed that manager when DeviceUtils.isTablet was true.
     * notifyDataSetChanged makes the rows lay out again under the new span count.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val recyclerView = adapter.recyclerView
        if (DeviceUtils.isTablet(this)) {
            val (spanCount, spacingSize) = CardSpanHelper.getSpanAndPadding(this)
            recyclerView.setPadding(dpToPx(20F), dpToPx(4F), spacingSize, dpToPx(16F))
            val layoutManager = recyclerView.layoutManager as StaggeredGridLayoutManager
            layoutManager.spanCount = spanCount
            adapter.notifyDataSetChanged()
        }
    }

    override fun afterInit() {
        super.afterInit()
        // The subscription is handed to addDisposable through onSubscribe. A failure is only
        // logged and leaves the list as it was. Each onNext replaces the whole list through
        // setList rather than appending.
        facade.getComplexCards(queryType).subscribe(object : io.reactivex.Observer<List<ComplexCardDTO>> {
            override fun onComplete() {
            }

            override fun onSubscribe(disposable: Disposable) {
                addDisposable(disposable)
            }

            override fun onError(e: Throwable) {
                QtLog.logError("getComplexCards failed", e)
            }

            override fun onNext(t: List<ComplexCardDTO>) {
                adapter.setList(t)
            }
        })
    }


    /**
     * Teardown cancels the viewer, unregisters from the bus so no handler runs on a destroyed
     * activity, and releases the "page_main" preview entry.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewerHelper.cancel()
        getLander().resolve(EventBusService::class.java).unregister(this)
        ImagePreviewHelper.release("page_main")
    }


    /**
     * Attachment events keep the card's attachments id list in step. A null list is replaced by an
     * empty one first, so the following cast and lookups have a list to work on. An add is skipped
     * if the id is already present, so an event for "a1" delivered twice leaves one entry. A
     * delete that hits the cover attachment also clears coverId to "" and drops
     * coverAttachmentDTO. A rename only changes the cover attachment's name in place and does not
     * redraw the row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveCardFileUpdateEvent(event: AttachmentEvent) {
        val index = indexOfCard(event.boardId, event.cardId)
        if (index == -1) return
        val cardDTO = adapter.data[index] as ComplexCardDTO
        if (cardDTO.attachments == null) {
            cardDTO.attachments = ArrayList()
        }
        // The cast assumes whatever list the DTO holds can be changed; the add and remove calls
        // below mutate it directly.
        val attachments = cardDTO.attachments as MutableList<String>
        val attachmentId = event.attachmentDTO.attachmentId
        if (event.index == CMD_KB_CARD_ATTACHMENT_ADD) { // attachment added
            if (attachments.indexOf(event.attachmentDTO.attachmentId) == -1) {
                attachments.add(event.attachmentDTO.attachmentId)
                adapter.notifyItemChanged(index)
            }
        } else if (event.index == CMD_KB_CARD_ATTACHMENT_DELETE) { // attachment removed
            val removeIndex = attachments.indexOf(event.attachmentDTO.attachmentId)
            if (removeIndex != -1) {
                if (attachmentId == cardDTO.coverId) {
                    cardDTO.coverId = ""
                    cardDTO.coverAttachmentDTO = null
                }
                attachments.removeAt(removeIndex)
                adapter.notifyItemChanged(index)
            }
        } else if (event.index == CMD_KB_CARD_ATTACHMENT_NAME_UPDATE) { // attachment renamed
            // No attachments means the renamed attachment cannot be this card's cover, so there is
            // nothing to do.
            if (attachments.isNullOrEmpty()) return
            if (attachments.indexOf(attachmentId) != -1) {
                cardDTO.coverAttachmentDTO?.let {
                    if (attachmentId == it.attachmentId) {
                        it.name = event.attachmentDTO.name
                    }
                }
            }
        }
    }

    /**
     * Label events follow the attachment pattern. A null labelIds becomes an empty list, an add is
     * ignored when the id is already there, and a delete acts only when the id is found. A redraw
     * happens only if the list actually changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveCardLabelUpdateEvent(event: CardLabelEvent) {
        val index = indexOfCard(event.boardId, event.cardId)
        if (index == -1) return
        val evetIndex = event.index
        val cardDTO = adapter.data[index] as ComplexCardDTO
        if (cardDTO.labelIds == null) {
            cardDTO.labelIds = ArrayList()
        }
        val labelIds = cardDTO.labelIds as MutableList<String>
        if (evetIndex == CMD_KB_CARD_LABEL_ADD) { // label added
            if (labelIds.indexOf(event.labelId) == -1) {
                labelIds.add(event.labelId)
                adapter.notifyItemChanged(index)
            }
        } else if (evetIndex == CMD_KB_CARD_LABEL_DELETE) { // label removed
            val removeIndex = labelIds.indexOf(event.labelId)
            if (removeIndex != -1) {
                labelIds.removeAt(removeIndex)
                adapter.notifyItemChanged(index)
            }
        }
    }

    /**
     * Member account ids are handled the same way as labels: a duplicate add or a delete of an
     * absent id changes nothing and triggers no redraw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveCardMemberUpdateEvent(event: CardAccountEvent) {
        val index = indexOfCard(event.boardId, event.cardId)
        if (index == -1) return
        val evetIndex = event.index
        val cardDTO = adapter.data[index] as ComplexCardDTO
        if (cardDTO.memberAIds == null) {
            cardDTO.memberAIds = ArrayList()
        }
        val memberAIds = cardDTO.memberAIds as MutableList<String>
        if (evetIndex == CMD_KB_CARD_MEMBER_ADD) { // member added
            if (memberAIds.indexOf(event.accountId) == -1) {
                memberAIds.add(event.accountId)
                adapter.notifyItemChanged(index)
            }
        } else if (evetIndex == CMD_KB_CARD_MEMBER_DELETE) { // member removed
            val removeIndex = memberAIds.indexOf(event.accountId)
            if (removeIndex != -1) {
                memberAIds.removeAt(removeIndex)
                adapter.notifyItemChanged(index)
            }
        }
    }

    /**
     * This lookup matches board, aisle and card id directly instead of using indexOfCard, so a
     * card whose aisleId differs from the event's is not found.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveCardRelationUpdateEvent(event: CardRelationEvent) {
        var index = -1
        for (i in 0 until adapter.data.size) {
            val cardDTO = adapter.data[i] as ComplexCardDTO
            if (cardDTO.boardId == event.kanbanId &&
                cardDTO.aisleId == event.aisleId &&
                cardDTO.id == event.cardId
            ) {
                index = i
                break
            }
        }
        if (index == -1) return
        val cardDTO = adapter.getItem(index)
        // The relations are copied into a new mutable list, changed and assigned back. Any event
        // code other than CMD_KB_CARD_RELATION removes the first matching relation id.
        val newRelations = cardDTO.relations.toMutableList()
        if (event.index == CMD_KB_CARD_RELATION) { // relation added, anything else removes it
            newRelations.add(event.cardRelationDTO.relationId)
        } else {
            newRelations.remove(event.cardRelationDTO.relationId)
        }
        cardDTO.relations = newRelations

        adapter.notifyItemChanged(index)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveCardTodoUpdateEvent(event: CardToDoEvent) {
        val evetIndex = event.index
        if (evetIndex == CMD_KB_TODO_NAME_UPDATE || evetIndex == CMD_KB_CHECK_NAME_UPDATE) return
        val index = indexOfCard(event.boardId, event.cardId)
        if (index == -1) return

        val cardDTO = adapter.data[index] as ComplexCardDTO
        if (cardDTO.todoIds == null) {
            cardDTO.todoIds = ArrayList()
        }

        val todoIds = cardDTO.todoIds as MutableList<String>

        if (evetIndex == CMD_KB_TODO_CREATE) { // todo added
            if (todoIds.indexOf(event.cardToDoDTO.todoId) == -1) {
                todoIds.add(event.cardToDoDTO.todoId)
                adapter.notifyItemChanged(index)
            }
            return
        }

        if (evetIndex == CMD_KB_TODO_DELETE) { // todo removed
            val updateIndex = todoIds.indexOf(event.cardToDoDTO.todoId)
            if (updateIndex != -1) {
                todoIds.removeAt(updateIndex)
                adapter.notifyItemChanged(index)
            }
            return
        }

        // Check-item create, status and delete events change nothing on the DTO here; the row is
        // only redrawn.
        if (evetIndex == CMD_KB_CHECK_CREATE || evetIndex == CMD_KB_CHECK_STATUS_UPDATE || evetIndex == CMD_KB_CHECK_DELETE) {
            adapter.notifyItemChanged(index)
        }
    }


    /**
     * Status and archive events are handled before the position check because they may add a card
     * that is not listed yet. A listed card that is no longer completed is removed. An unlisted
     * card that is completed and not archived is appended.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveCardUpdateEvent(event: CardEvent) {
        val eventIndex = event.index
        val position = indexOfCard(event.cardDTO.boardId, event.cardDTO.id)
        if (eventIndex == CMD_KB_CARD_STATUS_UPDATE) { // completion state changed
            if (position != -1 && !event.cardDTO.isCompleted) {
                adapter.removeAt(position)
            } else if (position == -1 && event.cardDTO.isCompleted && !event.cardDTO.isArchived) {
                addCompletedCard(event.cardDTO)
            }
            return
        }

        // This mirrors the status branch. A listed card that becomes archived is removed, and an
        // unarchived card that is completed but unlisted is appended. For example, a completed
        // card restored from the archive elsewhere reappears at the end of the list.
        if (eventIndex == CMD_KB_CARD_ARCHIVED_UPDATE) { // archive state changed
            if (position != -1 && event.cardDTO.isArchived) {
                adapter.removeAt(position)
            } else if (position == -1 && !event.cardDTO.isArchived && event.cardDTO.isCompleted) {
                addCompletedCard(event.cardDTO)
            }
            return
        }

        // Every remaining event only changes a card that is already shown.
        if (position == -1) return
        val cardDTO = adapter.data[position] as ComplexCardDTO
        if (eventIndex == CMD_KB_CARD_NAME_UPDATE) {
            // TextUtils.equals treats two nulls as equal, so a null name replaced by null causes
            // no redraw.
            if (!TextUtils.equals(cardDTO.name, event.cardDTO.name)) {
                cardDTO.name = event.cardDTO.name
                adapter.notifyItemChanged(position)
            }
            return
        }

        if (eventIndex == CMD_KB_CARD_DEADLINE_UPDATE) {
            if (cardDTO.gmtDeadline != event.cardDTO.gmtDeadline) {
                cardDTO.gmtDeadline = event.cardDTO.gmtDeadline
                adapter.notifyItemChanged(position)
            }
            return
        }

        if (eventIndex == CMD_KB_CARD_COMMENT_COUNT_UPDATE) {
            if (cardDTO.commentCount != event.cardDTO.commentCount) {
                cardDTO.commentCount = event.cardDTO.commentCount
                adapter.notifyItemChanged(position)
            }
            return
        }

        if (eventIndex == CMD_KB_CARD_DELETE) { // card deleted
            adapter.removeAt(position)
            return
        }

        // A cover change is applied only when the coverId differs. A null card id stops
        // processing. A null new coverId clears the cover at once. Otherwise the attachment is
        // fetched and observed with this activity's lifecycle, and the row at the position
        // captured when the event arrived is redrawn once the result comes in.
        if (eventIndex == CMD_KB_CARD_COVER_UPDATE) { // cover changed
            if (cardDTO.coverId != event.cardDTO.coverId) {
                val cardId = cardDTO.id
                if (null == cardId) {
                    return
                }
                val coverId = event.cardDTO.coverId
                if (null == coverId) {
                    cardDTO.coverId = null
                    cardDTO.coverAttachmentDTO = null
                    adapter.notifyItemChanged(position)
                    return
                }
                facade.getAttachment(
                    cardId, coverId
                ).observe(
                    this,
                    Observer<AttachmentDTO?> { attachmentDTO ->
                        cardDTO.coverId = coverId
                        // When the lookup yields null, coverId is still set to the new id while
                        // coverAttachmentDTO becomes null, so the row shows no cover image.
                        attachmentDTO?.run {
                            boardId = cardDTO.boardId
                            cardName = cardDTO.name
                        }
                        cardDTO.coverAttachmentDTO = attachmentDTO
                        adapter.notifyItemChanged(position)
                    }
                )
            }
        }
    }

    /**
     * Both layouts use 12dp spacing between rows. On phones, orientation 1 with includeEdge false
     * means spacing goes only between items, not before the first or after the last.
     */
    private fun createItemDecoration(): RecyclerView.ItemDecoration {
        return if (DeviceUtils.isTablet(this)) {
            RecyclerViewDivider.staggeredGrid()
                .verticalSpacing(dpToPx(12f))
                .build()
        } else {
            LinearSpacingItemDecoration.newBuilder()
                .spacing(DensityUtils.dp2px(this, 12f))
                .orientation(1)
                .includeEdge(false)
                .build()
        }
    }

    private fun initTopBar() {
        topBar = findViewById(R.id.topbar)
        topBar.setTitle("已完成的卡片")
        topBar.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white))
        // The back button goes through the throttled listener, so repeated taps in quick
        // succession do not call finish more than once.
        setThrottledClickListener(topBar.addLeftBackImageButton(), Consumer<Any> {
            finish()
        })
    }

    /**
     * The RecyclerView gets its layout manager, padding and decoration before the lazy adapter is
     * created and attached here.
     */
    override fun initData() {
        initTopBar()
        findViewById<RecyclerView>(R.id.recyclerView).let {
            setupRecyclerView(it)
            it.adapter = adapter
        }
    }

    override fun initListener() {
    }

    /**
     * Converts through DensityUtils with this activity as context; for example, 20f dp becomes 60
     * px on a screen at 3x density.
     */
    private fun dpToPx(dp: Float): Int {
        return DensityUtils.dp2px(this, dp)
    }

    /**
     * Padding plus clipToPadding false lets rows scroll under the padded edges. The
     * itemDecorationCount check stops spacing from stacking if setup runs again. Tablets take
     * their right padding from CardSpanHelper, while phones get 20dp on both sides.
     */
    private fun setupRecyclerView(recyclerView: RecyclerView?) {
        if (recyclerView == null) return
        recyclerView.setHasFixedSize(true)
        recyclerView.clipToPadding = false
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(createItemDecoration())
        }
        recyclerView.layoutManager = if (DeviceUtils.isTablet(this)) {
            val (spanCount, spacingSize) = CardSpanHelper.getSpanAndPadding(this)
            recyclerView.setPadding(dpToPx(20F), dpToPx(16F), spacingSize, dpToPx(16F))
            StaggeredGridLayoutManager(
                spanCount, StaggeredGridLayoutManager.VERTICAL
            )
        } else {
            recyclerView.setPadding(dpToPx(20F), dpToPx(16F), dpToPx(20F), dpToPx(16F))
            LinearLayoutManager(this)
        }
    }

    /**
     * Builds a probe DTO holding only id and boardId and finds it with data.indexOf, so the match
     * follows whatever equals ComplexCardDTO defines. An empty list returns -1 without building
     * the probe.
     */
    private fun indexOfCard(boardId: String?, cardId: String?): Int {
        if (adapter.data.isEmpty()) return -1
        val comparator = ComplexCardDTO().apply {
            id = cardId
            this.boardId = boardId
        }
        return adapter.data.indexOf(comparator)
    }

    /**
     * A card is appended only when it has a board id and an aisle id, the facade knows both board
     * and aisle, and neither is archived. For example, a completed card in an archived aisle is
     * skipped. The CardDTO is converted to a ComplexCardDTO through JSON and given the board name,
     * theme color and aisle name the rows display. A failed conversion adds nothing.
     */
    private fun addCompletedCard(cardDTO: CardDTO) {
        val boardId = cardDTO.boardId ?: return
        val aisleId = cardDTO.aisleId ?: return
        val boardDTO = facade.getBoard(boardId) ?: return
        if (boardDTO.isArchived) return
        val aisleDTO = facade.getAisle(aisleId) ?: return
        if (aisleDTO.isArchived) return
        JsonUtils.convert(cardDTO, ComplexCardDTO::class.java)?.let {
            it.boardName = boardDTO.name
            it.themeColor = boardDTO.themeColor
            it.aisleName = aisleDTO.name
            adapter.addData(it)
        }
    }
}
