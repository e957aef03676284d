/*
 * Shows the user's kanban cards for one mode in a RecyclerView and keeps the rows in step with
 * kanban push events. The mode comes from the fragment's arguments. lazyLoad asks MyCardFacade for
 * that mode's card sections and hands them to MyCardAdapter. The EventBus handlers then edit the
 * adapter's ComplexCardDTO objects in place and rebind only the touched row, while status or
 * archive changes reload the whole list. The adapter, facade and viewer helper are created lazily
 * on first use and shared by all of these paths.
 */
package cn.valmeno.xrb.mine.fragment

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.base.ui.fragment.KBLoginFragment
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
import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO
import cn.valmeno.xrb.mine.CardSpanHelper
import cn.valmeno.xrb.mine.R
import cn.valmeno.xrb.mine.adapter.MyCardAdapter
import cn.valmeno.xrb.mine.facade.MyCardFacade
import cn.valmeno.xrb.mine.helper.preview.ViewerHelper
import cn.valmeno.xrb.mine.model.CardSection
import com.alibaba.android.arouter.launcher.ARouter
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
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 卡片列表(参与的, 创建的)
 */
class CardListFragment : KBLoginFragment() {

    companion object Factory {

        /**
         * Stores the mode under the "parameter" key, which parseArguments reads back into mode;
         * the same value later goes to the facade and to the completed-cards screen.
         */
        fun newInstance(parameter: Int): CardListFragment {
            val fragment = CardListFragment()
            val args = Bundle()
            args.putInt("parameter", parameter)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Assigned in initViews. createEmptyView reads its parent, so it must run after initViews or
     * the lateinit access throws.
     */
    private lateinit var recyclerView: RecyclerView
    /**
     * 0 selects the participated-cards empty text and also triggers the card status request in
     * lazyLoad; any other value uses the created-cards empty text.
     */
    private var mode = 0

    /**
     * setupRecyclerView only creates and adds a decoration when the list has none yet, so repeated
     * setup does not stack spacing.
     */
    private var itemDecoration: RecyclerView.ItemDecoration? = null

    /**
     * Built on first access to adapter, so the span count passed in is the one at that moment;
     * later configuration changes replace only the layout manager.
     */
    private val adapterLazy = lazy(::createAdapter)
    private val facadeLazy = lazy { MyCardFacade(mLander.tag) }
    /**
     * Needs the facade's service token, so its first use also creates the facade. onActivityResult
     * and onDestroy reach it too, and may create it there just to forward a result or cancel.
     */
    private val viewerHelperLazy = lazy {
        ViewerHelper(
            _mActivity,
            facade.serviceToken
        )
    }

    internal val adapter: MyCardAdapter
        get() = adapterLazy.value

    private val facade: MyCardFacade
        get() = facadeLazy.value

    private val viewerHelper: ViewerHelper
        get() = viewerHelperLazy.value

    override fun shouldRegisterEventBus() = true

    override fun getLayoutId(): Int {
        return R.layout.mine_fragment_card_list
    }

    fun dpToPx(dp: Float): Int {
        return DensityUtils.dp2px(_mActivity, dp)
    }

    override fun parseArguments(bundle: Bundle) {
        super.parseArguments(bundle)
        mode = bundle.getInt("parameter", 0)
    }

    override fun initViews(root: View) {
        super.initViews(root)

        // The local view is configured and given the adapter before it is stored in the field.
        val recyclerView = findView<RecyclerView>(R.id.recyclerView)
        setupRecyclerView(recyclerView)
        recyclerView.adapter = adapter
        this.recyclerView = recyclerView
    }

    /**
     * Tablets get a staggered grid whose span count and right padding come from CardSpanHelper;
     * phones get a vertical linear list with 20dp on both sides. Left, top and bottom are 20dp,
     * 4dp and 16dp in both cases. clipToPadding false lets items scroll through that padding.
     */
    private fun setupRecyclerView(recyclerView: RecyclerView?) {
        recyclerView?.let {
            it.setHasFixedSize(true)
            it.clipToPadding = false

            //Divider
            if (it.itemDecorationCount == 0) {
                itemDecoration = createItemDecoration()
                it.addItemDecoration(itemDecoration!!)
            }

            //Layout manager
            if (DeviceUtils.isTablet(_mActivity)) {
                val pair = CardSpanHelper.getSpanAndPadding(_mActivity)
                val math = pair.second
                // The right padding is already a pixel value from the helper, unlike the other
                // three sides, which go through dpToPx.
                it.setPadding(dpToPx(20f), dpToPx(4f), math, dpToPx(16f))
                it.layoutManager = StaggeredGridLayoutManager(pair.first, StaggeredGridLayoutManager.VERTICAL)
            } else {
                it.setPadding(dpToPx(20f), dpToPx(4f), dpToPx(20f), dpToPx(16f))
                it.layoutManager = LinearLayoutManager(_mActivity)
            }
        }
    }

    /**
     * Both variants space items 12dp apart; the tablet variant uses the staggered-grid divider so
     * it matches the staggered layout manager chosen in setupRecyclerView.
     */
    private fun createItemDecoration(): RecyclerView.ItemDecoration {
        val itemDecoration: RecyclerView.ItemDecoration
        if (DeviceUtils.isTablet(_mActivity)) {
            val builder = RecyclerViewDivider.staggeredGrid()
            builder.spacing(DensityUtils.dp2px(_mActivity, 12f))
            itemDecoration = builder.build()
        } else {
            val builder = LinearSpacingItemDecoration.newBuilder()
            builder.spacing(DensityUtils.dp2px(_mActivity, 12f))
            builder.orientation(1)
            builder.includeEdge(false)
            itemDecoration = builder.build()
        }
        return itemDecoration
    }

    /**
     * Tapping a card row opens the card detail screen with board id, theme colour and card id.
     * Tapping a header opens the completed-cards screen only when its isHasMore flag is set, and
     * forwards mode. Taps on the cover image open the viewer on that single cover attachment at
     * index 0.
     */
    private fun createAdapter(): MyCardAdapter {
        val adapter = MyCardAdapter(mLander.tag, CardSpanHelper.getSpanCount(_mActivity))

        //item click
        adapter.setOnItemClickListener { _, _, position ->
            val section = adapter.getItem(position) ?: return@setOnItemClickListener
            if (!section.isHeader) {
                ARouter.getInstance()
                    .build("/card/detail/index")
                    .withString(ThemeColors.ExtraKeys.boardId, section.t.boardId)
                    .withInt(ThemeColors.ExtraKeys.boardThemeColor, section.t.themeColor)
                    .withString("cardId", section.t.id)
                    .withBoolean("isComeFromBoardDetail", false)
                    .withTransition(R.anim.activity_bottom_enter, R.anim.activity_no_anim)
                    .navigation(_mActivity)
            } else if (section.isHasMore) {
                ARouter.getInstance()
                    .build("/mine/completed/card/index")
                    .withInt("parameter", mode)
                    .navigation(_mActivity)
            }
        }

        //child item click
        adapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.iv_card_cover) {
                // A card with no cover attachment ignores the cover tap.
                val section = adapter.getItem(position) as CardSection
                val coverAttachmentDTO = section.t?.coverAttachmentDTO
                if (coverAttachmentDTO != null) {
                    viewerHelper.openViewer(childFragmentManager, listOf(coverAttachmentDTO), 0).show()
                }
            }
        }
        return adapter
    }

    /**
     * Inflated against the RecyclerView's parent without attaching it, using the shared empty
     * layout with the card icon; only the text depends on mode.
     */
    private fun createEmptyView(): View {
        val contentView = layoutInflater.inflate(
            R.layout.empty_content_view, recyclerView.parent as ViewGroup, false
        )
        contentView.findViewById<ImageView>(R.id.iv_empty_icon).setImageResource(R.drawable.mine_icon_empty_card)
        val textView = contentView.findViewById<TextView>(R.id.tv_empty_text)
        textView.text = if (mode == 0) "还没有参与的卡片" else "还没有创建的卡片"
        return contentView
    }

    /**
     * Each call subscribes anew and registers its Disposable through addDisposable. The card event
     * handler calls this again to reload after status or archive changes.
     */
    override fun lazyLoad() {
        facade.getCardSections(mode).subscribe(object : Observer<List<CardSection>> {
            override fun onSubscribe(d: Disposable) {
                addDisposable(d)
            }

            override fun onNext(cardSections: List<CardSection>) {
                // An empty result sets the empty view and clears the adapter's list; errors only
                // set the empty view. A non-empty result replaces the adapter's list.
                if (cardSections.isEmpty()) {
                    // The empty view is set before the empty list, so the adapter has it ready
                    // when the list goes empty.
                    adapter.setEmptyView(createEmptyView())
                    adapter.setList(cardSections)
                } else {
                    adapter.setList(cardSections)
                }
            }


            override fun onError(e: Throwable) {
                // On failure the existing list is left as it is, and only the empty view is
                // replaced.
                adapter.setEmptyView(createEmptyView())
            }

            override fun onComplete() {}
        })

        //获取卡片状态
        if (mode == 0) {
            // Only in mode 0. Every callback is empty, so the result is discarded and only the
            // subscription is kept for disposal.
            facade.getCardStatus().subscribe(object : Observer<Pair<Boolean, Boolean>> {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(t: Pair<Boolean, Boolean>) {}

                override fun onError(e: Throwable) {}

                override fun onComplete() {}
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is also forwarded to the viewer helper.
        viewerHelper.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Only tablets are rebuilt: a new staggered layout manager takes the current span count, the
     * padding is reapplied, and notifyDataSetChanged rebinds all rows. Phones keep their linear
     * layout untouched. The RecyclerView is taken from the adapter, not from the field.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val recyclerView = adapter.recyclerView
        if (DeviceUtils.isTablet(_mActivity)) {
            val pair = CardSpanHelper.getSpanAndPadding(_mActivity)
            val math = pair.second
            recyclerView.setPadding(dpToPx(20f), dpToPx(4f), math, dpToPx(16f))
            val layoutManager = StaggeredGridLayoutManager(pair.first, StaggeredGridLayoutManager.VERTICAL)
            recyclerView.layoutManager = layoutManager
            adapter.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the viewer helper's work and releases the "page_main" preview resources when the
        // fragment is destroyed.
        viewerHelper.cancel()
        ImagePreviewHelper.release("page_main")
    }

    /**
     * Status and archive updates reload everything through lazyLoad. Other indices patch one field
     * on the matching card, but only when it differs, and then rebind that row. event.cardDTO must
     * carry a non-null boardId and id, because the lookup runs first with !! even in the reload
     * case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveCardUpdateEvent(event: CardEvent) {
        val index = event.index
        val cardPosition = findCardPosition(event.cardDTO.boardId!!, event.cardDTO.id!!)
        if (index == CMD_KB_CARD_STATUS_UPDATE || index == CMD_KB_CARD_ARCHIVED_UPDATE) {//loadData
            lazyLoad()
        } else {
            if (cardPosition == -1) {
                return
            }

            // The adapter's DTO is edited in place, so the new values survive later rebinds of the
            // row.
            val card: ComplexCardDTO = (adapter.data[cardPosition] as CardSection).t
            if (index == CMD_KB_CARD_NAME_UPDATE) {
                //name
                if (!TextUtils.equals(card.name, event.cardDTO.name)) {
                    card.name = event.cardDTO.name
                    adapter.notifyItemChanged(cardPosition)
                }
            } else if (index == CMD_KB_CARD_DEADLINE_UPDATE) {
                //deadline
                if (card.gmtDeadline != event.cardDTO.gmtDeadline) {
                    card.gmtDeadline = event.cardDTO.gmtDeadline
                    adapter.notifyItemChanged(cardPosition)
                }
            } else if (index == CMD_KB_CARD_COMMENT_COUNT_UPDATE) {
                //comment acount
                if (card.commentCount != event.cardDTO.commentCount) {
                    card.commentCount = event.cardDTO.commentCount
                    adapter.notifyItemChanged(cardPosition)
                }
            } else if (index == CMD_KB_CARD_DELETE) {
                //delete
                adapter.removeAt(cardPosition)
            } else if (index == CMD_KB_CARD_COVER_UPDATE) {
                //cover
                val oldCoverId = card.coverId
                val newCoverId = event.cardDTO.coverId
                // An unchanged cover id, including both being null, leaves the row alone.
                if (oldCoverId == newCoverId) {
                    return
                }

                // The card's id is what is passed as the first argument of getAttachment below.
                val boardId = card.id
                if (boardId != null) {
                    if (newCoverId != null) {
                        // The attachment arrives through LiveData observed with this fragment as
                        // owner; CoverUpdateObserver applies it to the captured card and position.
                        facade.getAttachment(boardId, newCoverId).observe(
                            this,
                            CoverUpdateObserver(newCoverId, this, boardId, card, cardPosition)
                        )
                    } else {
                        // A null new cover id clears both the id and the DTO at once and rebinds
                        // without any fetch.
                        card.coverId = null
                        card.coverAttachmentDTO = null
                        adapter.notifyItemChanged(cardPosition)
                    }
                }
            }
        }
    }

    /**
     * Finds the card by walking the list and matching board, aisle and card id together, instead
     * of using findCardPosition. The relations list is copied, edited and assigned back. A
     * relation event appends relationId without a presence check; any other index removes only its
     * first occurrence.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveCardRelationUpdateEvent(event: CardRelationEvent) {
        var position = -1
        val data = adapter.data
        for ((index, datum) in data.withIndex()) {
            val card = datum.t
            if (card != null && card.boardId == event.kanbanId && card.aisleId == event.aisleId && card.id == event.cardId) {
                position = index
                break
            }
        }
        if (position == -1) return

        val section = adapter.getItem(position)
        val card = section.t
        if (card != null) {
            val relations = card.relations.toMutableList()
            if (event.index == CMD_KB_CARD_RELATION) {
                relations.add(event.cardRelationDTO.relationId)
            } else {
                relations.remove(event.cardRelationDTO.relationId)
            }
            card.relations = relations
            adapter.notifyItemChanged(position)
        }
    }

    /**
     * Keeps the card's attachment id list in sync. A null list is replaced by a new ArrayList
     * stored on the card, so later events edit the same object.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveCardFileUpdateEvent(event: AttachmentEvent) {
        val position = findCardPosition(event.boardId, event.cardId)
        if (position == -1) {
            return
        }

        // A section that carries no card ends the handler here.
        val card = (adapter.data[position] as CardSection).t ?: return
        var fileList = (adapter.data[position] as CardSection).t.attachments as MutableList<String>?
        if (fileList == null) {
            fileList = ArrayList()
            (adapter.data[position] as CardSection).t.attachments = fileList
        }
        val attachmentId = event.attachmentDTO.attachmentId
        fileList.run {
            val index = event.index as Int
            when (index) {
                CMD_KB_CARD_ATTACHMENT_ADD -> { //add
                    // Adding skips ids already present, so a repeated event does not duplicate the
                    // entry or rebind.
                    if (fileList.indexOf(attachmentId) == -1) {
                        fileList.add(attachmentId)
                        adapter.notifyItemChanged(position)
                    }
                }
                CMD_KB_CARD_ATTACHMENT_DELETE -> { //delete
                    val index1 = fileList.indexOf(attachmentId)
                    if (index1 != -1) {
                        // Removing the attachment that is the current cover also drops the cover
                        // from the row.
                        if (attachmentId == card.coverId) {
                            card.coverId = ""
                            card.coverAttachmentDTO = null
                        }
                        fileList.removeAt(index1)
                        adapter.notifyItemChanged(position)
                    }
                }
                CMD_KB_CARD_ATTACHMENT_NAME_UPDATE -> { //update
                    // A rename only changes the cover DTO's name, and only when that DTO is the
                    // renamed attachment; the row is not rebound here.
                    if (fileList.isNotEmpty() && fileList.indexOf(attachmentId) != -1) {
                        card.coverAttachmentDTO?.run {
                            if (attachmentId == this.attachmentId) {
                                this.name = event.attachmentDTO.name
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Label ids follow the attachment pattern: a null list is created and stored, adds happen only
     * when absent, removals only when present, and the row is rebound only when the list changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveCardLabelUpdateEvent(event: CardLabelEvent) {
        val cardPosition = findCardPosition(event.boardId, event.cardId)
        if (cardPosition == -1) {
            return
        }

        val index = event.index as Int
        val section = adapter.data[cardPosition]
        var lables = (section as CardSection).t.labelIds as MutableList<String>?
        if (lables == null) {
            lables = ArrayList()
            section.t.labelIds = lables
        }
        when (index) {
            CMD_KB_CARD_LABEL_ADD -> { //add
                if (lables.indexOf(event.labelId) == -1) {
                    lables.add(event.labelId)
                    adapter.notifyItemChanged(cardPosition)
                }
            }
            CMD_KB_CARD_LABEL_DELETE -> { //remove
                val index1 = lables.indexOf(event.labelId)
                if (index1 != -1) {
                    lables.removeAt(index1)
                    adapter.notifyItemChanged(cardPosition)
                }
            }
        }
    }

    /**
     * Member account ids follow the same rules as labels: the list is created if null, duplicates
     * are skipped, only present ids are removed, and the row is rebound only on change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveCardMemberUpdateEvent(event: CardAccountEvent) {
        val cardPosition = findCardPosition(event.boardId, event.cardId)
        if (cardPosition == -1) {
            return
        }

        val index = event.index as Int
        val memberAIds = adapter.data[cardPosition].t.memberAIds
        var members = memberAIds as MutableList<String>?
        if (members == null) {
            members = ArrayList()
            adapter.data[cardPosition].t.memberAIds = members
        }
        when (index) {
            CMD_KB_CARD_MEMBER_ADD -> { //add
                if (members.indexOf(event.accountId) == -1) {
                    members.add(event.accountId)
                    adapter.notifyItemChanged(cardPosition)
                }
            }
            CMD_KB_CARD_MEMBER_DELETE -> { //remove
                val index1 = members.indexOf(event.accountId)
                if (index1 != -1) {
                    members.removeAt(index1)
                    adapter.notifyItemChanged(cardPosition)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveCardTodoUpdateEvent(event: CardToDoEvent) {
        val type = event.index as Int
        if (type == CMD_KB_TODO_NAME_UPDATE || type == CMD_KB_CHECK_NAME_UPDATE) {
            return
        }

        val cardPosition = findCardPosition(event.boardId, event.cardId)
        if (cardPosition == -1) {
            return
        }

        var todoIds = (adapter.data[cardPosition] as CardSection).t.todoIds as MutableList<String>?
        if (todoIds == null) {
            todoIds = ArrayList<String>()
            (adapter.data[cardPosition] as CardSection).t.todoIds = todoIds
        }
        when (type) {
            CMD_KB_TODO_CREATE -> { //add
                if (todoIds.indexOf(event.cardToDoDTO.todoId) == -1) {
                    todoIds.add(event.cardToDoDTO.todoId)
                    adapter.notifyItemChanged(cardPosition)
                }
            }
            CMD_KB_TODO_DELETE -> { //remove
                val index = todoIds.indexOf(event.cardToDoDTO.todoId)
                if (index != -1) {
                    todoIds.removeAt(index)
                    adapter.notifyItemChanged(cardPosition)
                }
            }
            // Check create, status and delete edit no data here; they only rebind the row so it
            // redraws from the card.
            CMD_KB_CHECK_CREATE -> {
                adapter.notifyItemChanged(cardPosition)
            }
            CMD_KB_CHECK_STATUS_UPDATE -> {
                adapter.notifyItemChanged(cardPosition)
            }
            CMD_KB_CHECK_DELETE -> {
                adapter.notifyItemChanged(cardPosition)
            }
        }
    }

    // 用 boardId 与 cardId 构造临时项来查找卡片位置
    private fun findCardPosition(boardId: String?, cardId: String?): Int {
        // An empty list returns -1 without building the probe. Otherwise the probe holds only id
        // and boardId, so a match depends on CardSection equality comparing those fields. The
        // result -1 means not found, and every caller then returns early.
        if (adapter.data.isEmpty()) {
            return -1
        }

        val card = ComplexCardDTO()
        card.id = cardId
        card.boardId = boardId
        val section = CardSection(card)
        return adapter.data.indexOf(section)
    }
}
