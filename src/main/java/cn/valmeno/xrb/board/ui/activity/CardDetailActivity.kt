package cn.valmeno.xrb.board.ui.activity

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.service.bean.NetworkStateHolder
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.model.MutableDataListing
import cn.valmeno.xrb.base.service.network.NetworkState
import cn.valmeno.xrb.base.service.service.ErrorCodeService
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.service.SPService
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.base.service.utils.FileTypeUtils
import cn.valmeno.xrb.base.service.utils.FileUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.activity.KBLoginActivity
import cn.valmeno.xrb.base.ui.error.showWarnToast
import cn.valmeno.xrb.base.ui.fragment.KBSupportFragment
import cn.valmeno.xrb.base.ui.helper.AppBarStateChangeListener
import cn.valmeno.xrb.base.ui.helper.AttachmentTypeHelper
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.base.ui.helper.KeyboardHeightObserver
import cn.valmeno.xrb.base.ui.helper.preview.ImagePreviewHelper
import cn.valmeno.xrb.base.ui.helper.PayBannerPopupHelper
import cn.valmeno.xrb.base.ui.widget.ExpandableSpanTouchFixTextView
import cn.valmeno.xrb.base.ui.widget.consecutivescroller.ConsecutiveScrollerLayout
import cn.valmeno.xrb.base.ui.widget.consecutivescroller.ConsecutiveViewPager
import cn.valmeno.xrb.base.ui.widget.decoration.LinearSpacingItemDecoration
import cn.valmeno.xrb.base.ui.widget.dialog.ListBottomSheetBuilder
import cn.valmeno.xrb.base.ui.widget.dialog.OneBtnConfirmPopupView
import cn.valmeno.xrb.base.ui.widget.dialog.TipDialogHelper
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper
import cn.valmeno.xrb.base.ui.widget.dialog.TwoBtnConfirmPopupView
import cn.valmeno.xrb.base.ui.widget.dialog.data.ListItemData
import cn.valmeno.xrb.base.ui.widget.dialog.ext.QMUIBottomSheetV2
import cn.valmeno.xrb.base.ui.widget.shape.ShapeLinearLayout
import cn.valmeno.xrb.board.sdk.ThemeColors.ExtraKeys
import cn.valmeno.xrb.board.sdk.config.SdkConfig
import cn.valmeno.xrb.board.sdk.event.AisleEvent
import cn.valmeno.xrb.board.sdk.event.AttachmentEvent
import cn.valmeno.xrb.board.sdk.event.AttachmentLocator
import cn.valmeno.xrb.board.sdk.event.BoardEvent
import cn.valmeno.xrb.board.sdk.event.BoardLabelEvent
import cn.valmeno.xrb.board.sdk.event.BoardSyncState
import cn.valmeno.xrb.board.sdk.event.CardAccountEvent
import cn.valmeno.xrb.board.sdk.event.CardEvent
import cn.valmeno.xrb.board.sdk.event.CardLabelEvent
import cn.valmeno.xrb.board.sdk.event.CardMoveEvent
import cn.valmeno.xrb.board.sdk.event.CardRelationEvent
import cn.valmeno.xrb.board.sdk.event.CardToDoEvent
import cn.valmeno.xrb.board.sdk.model.AttachmentDTO
import cn.valmeno.xrb.board.sdk.model.CardDTO
import cn.valmeno.xrb.board.sdk.model.isAdmin
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.adapter.CardRelationAdapter
import cn.valmeno.xrb.board.ui.adapter.FileAdapter
import cn.valmeno.xrb.board.ui.adapter.ItemRelationBoardNode
import cn.valmeno.xrb.board.ui.adapter.ItemRelationCardNode
import cn.valmeno.xrb.board.ui.adapter.TabPagerAdapter
import cn.valmeno.xrb.board.ui.adapter.TodoAdapter
import cn.valmeno.xrb.board.ui.adapter.listener.StringCallback
import cn.valmeno.xrb.base.ui.widget.ExpandableSpanTouchFixTextView.OnLinkClickListener
import cn.valmeno.xrb.board.ui.domain.AttachmentPayload
import cn.valmeno.xrb.board.ui.domain.AttachmentVO
import cn.valmeno.xrb.board.ui.domain.CardComplexDetailVO
import cn.valmeno.xrb.board.ui.domain.CardTodoVO
import cn.valmeno.xrb.board.ui.domain.ComplexCardVO
import cn.valmeno.xrb.board.ui.domain.TodoPayload
import cn.valmeno.xrb.board.ui.domain.ext.toAttachmentDTO
import cn.valmeno.xrb.board.ui.domain.ext.toAttachmentVO
import cn.valmeno.xrb.board.ui.domain.ext.toCardToDoVO
import cn.valmeno.xrb.board.ui.domain.node.RootFooterNode
import cn.valmeno.xrb.board.ui.domain.node.RootNode
import cn.valmeno.xrb.board.ui.facade.CardDetailFacadeV2
import cn.valmeno.xrb.board.ui.facade.BaseObserver
import cn.valmeno.xrb.board.ui.fragment.CommentFragment
import cn.valmeno.xrb.board.ui.fragment.DynamicFragment
import cn.valmeno.xrb.board.ui.header.CardDetailHeaderViewHelper
import cn.valmeno.xrb.board.ui.header.HeaderViewHolder
import cn.valmeno.xrb.board.ui.helper.NoOpItemDragListener
import cn.valmeno.xrb.board.ui.helper.preview.ViewerHelper
import cn.valmeno.xrb.board.ui.helper.showCardActionsMenu
import cn.valmeno.xrb.board.ui.widget.AtTextWatcherModel
import cn.valmeno.xrb.file.service.util.FileHelper
import cn.valmeno.xrb.file.service.model.DownloadSuccessEvent
import cn.valmeno.xrb.file.service.model.FailureInfo
import cn.valmeno.xrb.file.service.task.FileDownload
import cn.zenranix.socket.sdk.SocketReconnectEvent
import com.alibaba.android.arouter.facade.annotation.Route
import com.allen.library.SuperTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import im.valmeno.album.Album
import im.valmeno.permission.Action
import im.valmeno.permission.QTPermission
import im.valmeno.xrb.ErrorCode
import im.valmeno.xrb.PayFeatures
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_ARCHIVED_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_LABEL_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_LABEL_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_MEMBER_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_MEMBER_ROLE_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_THEME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_AISLE_ARCHIVED_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_AISLE_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_AISLE_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ARCHIVED_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ATTACHMENT_ADD
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ATTACHMENT_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ATTACHMENT_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_COVER_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_DEADLINE_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_DESC_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_LABEL_ADD
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_LABEL_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_MEMBER_ADD
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_MEMBER_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_RELATION
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_REMIND_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_REMOVE_RELATION
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_REPEAT_METHOD_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_STATUS_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CHECK_CREATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CHECK_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CHECK_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CHECK_POSITION_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CHECK_STATUS_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_TODO_CREATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_TODO_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_TODO_NAME_UPDATE
import im.valmeno.xrb.msg.mo.user.CMD_USER_CARD_WATCH_UPDATE
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 卡片详情页
 */
@Route(path = "/card/detail/index")
class CardDetailActivity : KBLoginActivity() {

    companion object {

    }

    /**
     * Root of the layout. It is the host view passed to KeyboardHeightObserver, and it is
     * recoloured by setStatusBarColor through a separate lookup of the same id.
     */
    private lateinit var rootView: ViewGroup

    private lateinit var appBarLayout: AppBarLayout
    private lateinit var titleView: TextView
    private lateinit var stateButton: AppCompatImageButton
    /**
     * Card name view. Link taps go to facade.openLink. Other taps open the name editor for every
     * role except "observer". updateCardHeader and updateCardName set its text through
     * toLinkSpannable.
     */
    private lateinit var cardNameView: ExpandableSpanTouchFixTextView

    private lateinit var toolBar: Toolbar
    /**
     * Shows either the board and aisle names or an archive tip, depending on updateBelongInfo. Its
     * board name view opens the board when tapped.
     */
    private lateinit var cardBelongToHelper: HeaderViewHolder

    private lateinit var scrollerLayout: ConsecutiveScrollerLayout
    /**
     * Owns the header content view, which is inserted at index 0 of scrollerLayout. It receives
     * every incremental header change: deadline, description, labels, members, role and
     * configuration changes.
     */
    private lateinit var headerHelper: CardDetailHeaderViewHelper

    private lateinit var fileTitle: SuperTextView
    private lateinit var todoTitle: SuperTextView
    private lateinit var relationTitle: SuperTextView
    private lateinit var todoEmpty: View

    private lateinit var todoRecyclerView: RecyclerView
    private lateinit var todoAdapter: TodoAdapter

    private lateinit var fileRecyclerView: RecyclerView
    /**
     * Every row is cast to AttachmentVO when it is read, so only AttachmentVO instances may be
     * added. It is internal so the separate item-child click listener can reach it.
     */
    internal lateinit var fileAdapter: FileAdapter

    private lateinit var relationRecyclerView: RecyclerView
    /**
     * Holds at most one RootNode. The visible relation nodes are its children, and any overflow
     * sits in its RootFooterNode. The relation event handler rebuilds this whole tree on every
     * change.
     */
    internal lateinit var relationAdapter: CardRelationAdapter

    private lateinit var tabLayout: SlidingTabLayout
    private lateinit var viewPager: ConsecutiveViewPager

    private lateinit var commentEntrance: LinearLayout

    /**
     * Set when a download listing emits. It is registered for callbacks and then unregistered on a
     * matching success or failure event, and also in onDestroy.
     */
    private var fileDownload: FileDownload? = null

    /**
     * Created once, on the first call to updateRelationSection; the null check there keeps later
     * calls from attaching a second observer.
     */
    private var keyboardObserver: KeyboardHeightObserver? = null

    /**
     * Shown by downloadFile. It is dismissed by a download error state and by either download
     * outcome event.
     */
    internal var loadingDialog: QMUITipDialog? = null

    /**
     * Attachment read when request code 16 or 17 returns RESULT_OK. It is then downloaded or saved
     * to the photo gallery; nothing happens if it is null.
     */
    internal var pendingAttachment: AttachmentVO? = null

    /**
     * Supplies R.layout.activity_card_detail to the base class through this override.
     */
    override fun isWindowTranslucent(): Int = R.layout.activity_card_detail

    val watcherModel by lazy {
        AtTextWatcherModel(
            this,
            "",
            intent.getStringExtra("cardId"),
            intent.getIntExtra(ExtraKeys.boardThemeColor, 16766542),
            lander!!.tag,
            todoRecyclerView
        )
    }

    /**
     * The view model can outlive this activity across configuration changes, so the apply block
     * reapplies the card id, the origin flag and the theme colour from the intent each time a new
     * activity instance first reads facade. All later facade calls depend on these three values
     * being set.
     */
    internal val facade by lazy {
        ViewModelProvider(this, CardDetailFacadeV2.ViewModeFactory(lander!!.tag))
            .get(CardDetailFacadeV2::class.java)
            .apply {
                setCardId(intent.getStringExtra("cardId"))
                setComeFromBoardDetail(intent.getBooleanExtra("isComeFromBoardDetail", false))
                setThemeColor(intent.getIntExtra(ExtraKeys.boardThemeColor, 16766542))
            }
    }

    /**
     * Created on first use. onDestroy calls cancelJobs on it, which creates the helper there if it
     * was never used before.
     */
    private val viewerHelper by lazy {
        ViewerHelper(this, facade.currentUserId())
    }

    /**
     * Filled by buildFragments with the comment fragment at index 0 and the activity fragment at
     * index 1. updateCommentEntrance depends on that order, and so does onActivityResult, which
     * forwards unmatched results to each fragment.
     */
    private val fragments = arrayListOf<KBSupportFragment>()

    /**
     * Appends to the shared list and returns that same list, so the pager and the result
     * forwarding see the same fragment instances. Calling it twice would leave four entries.
     */
    private fun buildFragments(): List<KBSupportFragment> {
        fragments.add(CommentFragment.newInstance())
        fragments.add(DynamicFragment.newInstance())
        return fragments
    }

    /**
     * The order matters. initStyles builds the fragments, and updateCommentEntrance runs after it
     * because it only hands the entrance view to a fragment when the list is non-empty.
     */
    override fun initData() {
        initTopViews()
        initHeaderHelper()
        initTodoAndFileViews()
        initStyles()
        updateCommentEntrance()
    }

    /**
     * Each call adds a new lifecycle-bound observer to the feature-availability LiveData, so the
     * branch runs whenever that value is delivered. If the feature is available, the search screen
     * opens, unless facade.isRelationLimitReached reports the card is full, in which case a
     * warning is shown instead. If the card detail or its boardId is still null, nothing opens. If
     * the feature is unavailable, the pay banner for card relations appears.
     */
    internal fun openRelationSearch() {
        facade.featureAvailable(PayFeatures.CARD_RELATION).observe(this, Observer<Boolean> { available ->
            if (available) {
                if (facade.isRelationLimitReached(facade.cardId())) {
                    ToastHelper.showWarning(this, "关联数量超出上限，单个卡片最多支持30个关联")
                    return@Observer
                }
                facade.cardDetail()?.boardId?.let { boardId ->
                    SearchRelationActivity.start(this, boardId, facade.cardId(), facade.themeColor())
                }
                return@Observer
            }
            PayBannerPopupHelper.showPayBanner(this, facade.currentUserId(), PayFeatures.CARD_RELATION)
        })
    }

    /**
     * Builds the board/aisle holder and the header helper, then inserts the header view at
     * position 0 of the consecutive scroller so it scrolls above the checklist, attachment and
     * relation sections declared in the layout.
     */
    private inline fun initHeaderHelper() {
        cardBelongToHelper = HeaderViewHolder(this)

        scrollerLayout = findViewById(R.id.scrollerLayout)
        headerHelper = CardDetailHeaderViewHelper(this, facade.currentUserId())
        scrollerLayout.addView(
            headerHelper.contentView,
            0,
            ConsecutiveScrollerLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
    }

    private inline fun initTodoAndFileViews() {
        todoTitle = findViewById(R.id.stv_todo_title)
        todoEmpty = findViewById(R.id.todo_empty)
        fileTitle = findViewById(R.id.stv_file_title)
        todoRecyclerView = findViewById(R.id.rv_todo)
        fileRecyclerView = findViewById(R.id.rv_file)

        relationTitle = findViewById(R.id.stv_relation_title)
        relationRecyclerView = findViewById(R.id.rv_relation)
        relationAdapter = CardRelationAdapter(facade.currentUserId(), facade.themeColor())

        todoAdapter = TodoAdapter(
            watcherModel,
            facade,
            activity = this
        )
        // Guards against stacking a second spacing decoration if this setup ever runs again on the
        // same RecyclerView.
        if (todoRecyclerView.itemDecorationCount == 0) {
            todoRecyclerView.addItemDecoration(
                LinearSpacingItemDecoration.builder()
                    .apply {
                        spacing(DensityUtils.dp2px(this@CardDetailActivity, 2f))
                        orientation(1)
                    }
                    .build()
            )
        }
        // Lets rows draw into the list's padding instead of being clipped at it.
        todoRecyclerView.clipToPadding = false

        todoRecyclerView.layoutManager = LinearLayoutManager(this)
        todoRecyclerView.adapter = todoAdapter

        //卡片关联列表
        relationRecyclerView.clipToPadding = false
        relationRecyclerView.layoutManager = LinearLayoutManager(this)
        relationRecyclerView.adapter = relationAdapter

        // On drag start, the row is highlighted, the device vibrates and the start position is
        // recorded. On drag end, the row's background and padding are cleared, and the adapter's
        // whole reordered data list is sent to facade.moveTodo together with the drop position.
        todoAdapter.draggableModule.setOnItemDragListener(object : NoOpItemDragListener() {
            private var downPosition = 0

            override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                viewHolder.itemView.setBackgroundResource(R.drawable.shape_rectangle_todo_item_drag)
                downPosition = pos
                vibrate()
            }

            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                viewHolder.itemView.background = null
                viewHolder.itemView.setPadding(0, 0, 0, 0)
                // A drop at position 0, or back at the starting position, sends nothing to the
                // facade.
                if (pos <= 0 || downPosition == pos) {
                    return
                }
                todoAdapter.getItem(downPosition)
                facade.moveTodo(todoAdapter.data, pos)
            }
        })

        fileRecyclerView.layoutManager = LinearLayoutManager(this)
        fileAdapter = FileAdapter(this, null)
        fileRecyclerView.adapter = fileAdapter
    }

    /**
     * Binds the collapsing toolbar area: back button, state toggle, more menu, the linkable card
     * name and the collapsed-title behaviour.
     */
    private inline fun initTopViews() {
        rootView = findViewById(R.id.root)

        appBarLayout = findViewById(R.id.app_bar_layout)

        val backButton = findViewById<QMUIAlphaImageButton>(R.id.iv_back_home)
        backButton.setColorFilter(Color.WHITE)
        setThrottledClickListener(backButton, Consumer<Any> {
            finish()
        })
        titleView = findViewById(R.id.tv_title)

        stateButton = findViewById(R.id.iv_state)
        // Flips completion through the facade using the negation of the current isCompleted.
        // Observers get a warning instead, and nothing happens until a card detail has been stored
        // in the facade.
        setThrottledClickListener(stateButton, Consumer<Any> {
            facade.cardDetail()?.apply {
                if (facade.role() == "observer") {
                    ToastHelper.showWarning(this@CardDetailActivity, "观察员无编辑权限")
                } else {
                    facade.changeCompleted(boardId, !isCompleted)
                }
            }
        })

        setThrottledClickListener(findViewById(R.id.iv_more), Consumer<Any> {
            showMoreMenu()
        })

        // Link spans inside the name are routed to facade.openLink, and underlining is turned on
        // for them.
        cardNameView = findViewById<ExpandableSpanTouchFixTextView>(R.id.tv_card_name).apply {
            this.setClickLink { key ->
                key?.let { facade.openLink(this@CardDetailActivity, it) }
            }
            this.setMovementMethodDefault()
            this.setIsNeedUnderline(true)
        }
        // Non-link taps on the name open the name editor, except for observers.
        setThrottledClickListener(cardNameView, Consumer<Any> {
            if (facade.role() == "observer") {
                return@Consumer
            }
            facade.editCardName(this@CardDetailActivity)
        })

        toolBar = findViewById(R.id.toolbar)

        // Shows the small title only when the bar is within 20 px of fully collapsed. For example,
        // with a totalScrollRange of 300 and an offset of -290, abs(290 - 300) = 10, so the title
        // is visible. At offset 0 the value is 300, so it is hidden.
        appBarLayout.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onOffset(verticalOffset: Int) {
                val offset = abs(abs(verticalOffset) - appBarLayout.totalScrollRange)
                if (offset < 20) { //滚动到顶部
                    titleView.visibility = View.VISIBLE
                } else {
                    titleView.visibility = View.INVISIBLE
                }
            }
        })
    }

    /**
     * Sets up the two-tab pager for comments and activity. setCanScrollble(false) is applied to
     * the pager, and the SlidingTabLayout is bound to it. buildFragments is called only here.
     */
    private inline fun initStyles() {
        tabLayout = findViewById(R.id.tabLayout)
        viewPager = findViewById<ConsecutiveViewPager>(R.id.viewPager).apply {
            adapter = TabPagerAdapter(supportFragmentManager, listOf("评论", "动态"), buildFragments())
            setCanScrollble(false)
        }
        tabLayout.setOnTabSelectListener(TabListener())
        tabLayout.setViewPager(viewPager)
    }

    /**
     * A non-null path from belongToText puts the holder into its archive state and shows that path
     * as the tip. Otherwise the board and aisle names are shown. The !! reads require the card
     * detail to be stored already; every caller runs after setCardDetail or after a null check on
     * facade.cardDetail().
     */
    private fun updateBelongInfo() {
        val path = facade.belongToText(this)
        cardBelongToHelper.updateArchiveState(
            path != null,
            facade.cardDetail()?.themeColor ?: facade.themeColor()
        )
        if (path != null) {
            cardBelongToHelper.setArchiveTips(path)
        } else {
            cardBelongToHelper.showBoardAndAisle(facade.cardDetail()!!.boardName, facade.cardDetail()!!.aisleName)
        }
    }

    /**
     * Starts the comment entrance hidden and hands it to the comment fragment, which then owns its
     * visibility.
     */
    private inline fun updateCommentEntrance() {
        commentEntrance = findViewById(R.id.ll_comment_entrance)
        commentEntrance.visibility = View.GONE
        if (fragments.size > 0) {
            (fragments[0] as? CommentFragment)?.commentBox = commentEntrance
        }
    }

    /**
     * Registers the click and adapter listeners. It reads the adapters and helper views created in
     * initData, so it must run after that.
     */
    override fun initListener() {
        scrollerLayout.setOnStickyChangeListener { _, _ -> }
        // Swaps the relation title icon between its enabled and disabled drawable whenever the
        // relation feature's availability is delivered.
        facade.featureAvailable(PayFeatures.CARD_RELATION).observe(this, Observer<Boolean> { canUse ->
            val resId = if (canUse) {
                R.drawable.icon_card_associate_list
            } else {
                R.drawable.icon_card_associate_list_disable
            }
            relationTitle.leftIconIV.setImageResource(resId)
        })

        // Applies the intent's theme colour before any detail is loaded; updateCardHeader later
        // reapplies the card's own colour.
        setStatusBarColor(facade.themeColor())
        setThrottledClickListener(cardBelongToHelper.getBoardNameView(), Consumer<Any> {
            facade.openBoard(this@CardDetailActivity)
        })
        setThrottledClickListener(todoTitle, Consumer<Any> {
            facade.cardDetail()?.apply {
                if (todoIds.size >= SdkConfig.MAX_TODO_COUNT) {
                    ToastHelper.showWarning(this@CardDetailActivity, "清单数量超出上限")
                    return@Consumer
                }
                facade.addTodo("清单")
            }
        })
        // With no attachment quota left, the pay banner appears instead of the picker. Otherwise a
        // bottom sheet offers picture or file.
        setThrottledClickListener(fileTitle, Consumer<Any> {
            if (facade.attachmentQuota() <= 0) {
                PayBannerPopupHelper.showPayBanner(this, facade.currentUserId(), PayFeatures.CARD_ATTACHMENT_COUNT)
                return@Consumer
            }
            val menu = ListBottomSheetBuilder(this).apply {
                setShowCancelView(true)
                addItem(getString(R.string.card_detail_page_dialog_item_picture))
                addItem(getString(R.string.card_detail_page_dialog_item_file))
                setListener(object : ListBottomSheetBuilder.SimpleListItemListener() {
                    override fun onItemClick(
                        dialog: QMUIBottomSheetV2,
                        itemView: View,
                        position: Int,
                        data: ListItemData
                    ) {
                        dialog?.dismiss()
                        // Item 0 opens the album picker under request code 6. Item 1 asks for
                        // storage read permission and then opens the system document picker under
                        // request code 9. A denial is handled by PermissionDeniedAction with
                        // request code 8, whose result branch reopens the same picker.
                        when (position) {
                            0 -> {
                                pickAttachments()
                            }
                            1 -> {
                                requestPermission(8, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), Action {
                                    val intent = Intent(Intent.ACTION_GET_CONTENT)
                                    intent.type = "*/*"
                                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                                    startActivityForResult(intent, 9)
                                })
                            }
                        }
                    }
                })
            }
            menu.build().show()
        })

        setThrottledClickListener(relationTitle, Consumer<Any> {
            openRelationSearch()
        })

        // The row model is updated before the facade call, so the list already shows the new check
        // state while the request is in flight.
        todoAdapter.checkListener =
            object : TodoAdapter.CheckClickListener {
                override fun onCheckClick(
                    adapter: BaseQuickAdapter<*, *>,
                    button: CompoundButton,
                    position: Int
                ) {
                    val data = todoAdapter.data[position] as CardTodoVO
                    data.isComplete = button.isChecked
                    facade.completeTodo(data.parentId, data.todoId, data.name, button.isChecked)
                }
            }
        todoAdapter.linkListener = object : StringCallback {
            override fun onResult(link: String) {
                link.let { rel -> facade.openLink(this@CardDetailActivity, rel) }
            }
        }
        // The operate icon opens the delete menu for the checklist stored in that view's tag.
        todoAdapter.setOnItemChildClickListener { _, view, _ ->
            when (view.id) {
                R.id.iv_todo_operate -> showTodoOperateMenu(view)
            }
        }

        // A tap is routed by attachment type. Images open the in-app viewer with the whole list.
        // Media types go to an external ACTION_VIEW on the attachment URL. Types with a supported
        // extension open AttachmentPreviewActivity. Anything else is handed to
        // facade.openAttachment as a DTO.
        fileAdapter.setOnItemClickListener { _, _, pos ->
            (fileAdapter.data[pos] as AttachmentVO).let { data ->
                if (FileTypeUtils.isImage(data.type)) {
                    previewImages(fileAdapter.data, data)
                } else if (AttachmentTypeHelper.isMedia(data.type)) {
                    val intent = Intent().apply {
                        addCategory(Intent.CATEGORY_DEFAULT)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        action = Intent.ACTION_VIEW
                        setDataAndType(Uri.parse(data.url), "*/*")
                    }
                    startActivity(intent)
                } else if (cn.valmeno.xrb.base.ui.helper.FileTypeUtils.hasSupportedExtension(data.name, data.type)) {
                    AttachmentPreviewActivity.launch(this, facade.cardId(), data.attachmentId, data.name)
                } else {
                    facade.openAttachment(this, data.toAttachmentDTO())
                }
            }
        }

        // Attachment child clicks, such as the row menu, are handled by a separate listener class
        // that receives this activity, which is why several members here are internal.
        fileAdapter.setOnItemChildClickListener(AttachmentItemClickListener(this))

        // Relation child clicks are handled the same way, through a listener class that is given
        // this activity.
        relationAdapter.setOnItemChildClickListener(RelationItemChildClickListener(this))
    }

    /**
     * Only the icon changes here; visibility is controlled by updateCardHeader and the role update
     * handler.
     */
    private inline fun updateStateIcon(isCompleted: Boolean) {
        val resId =
            if (isCompleted) R.drawable.icon_card_completed else R.drawable.icon_card_uncompleted
        stateButton.setImageResource(resId)
    }

    override fun initView() {
        super.initView()
        facade.subscribeCardUpdates()
        lander.resolve(EventBusService::class.java)
            .register(this)
        ServiceRouter.getService(EventBusService::class.java).register(this)
    }

    fun allowGuest(): Boolean {
        return false
    }

    /**
     * The local detail is rendered in doOnNext as soon as it is emitted, before the remote request
     * starts. observeOn then moves the flatMap onto the io scheduler, where fetchRemoteDetail
     * supplies the fresh detail to the observer. showErrorView's retry link calls this method
     * again to repeat the whole sequence.
     */
    override fun afterInit() {
        facade.loadLocalDetail()
            .doOnNext(Consumer<CardComplexDetailVO> {
                renderCardDetail(it)
            })
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .flatMap(io.reactivex.functions.Function<CardComplexDetailVO, io.reactivex.ObservableSource<out CardComplexDetailVO>> {
                facade.fetchRemoteDetail()
            })
            .subscribe(object : BaseObserver<CardComplexDetailVO>() {
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                // If neither the stored detail nor the remote result has a card, the generic error
                // view is shown with code -1, which displays the retry message.
                override fun onNext(cardDetailComplexDetailVO: CardComplexDetailVO) {
                    val detail = cardDetailComplexDetailVO.complexCardVO
                    if (facade.cardDetail() == null && detail == null) {
                        showErrorView(-1)
                        return
                    }
                    renderCardDetail(cardDetailComplexDetailVO)
                }

                // Not-found and no-access codes always replace the screen with the error view. Any
                // other failure shows the error only when nothing was rendered from local data, so
                // a network error after a cached render leaves the cached content in place.
                override fun onError(e: Throwable) {
                    QtLog.debug("错误信息：${e.localizedMessage}")
                    val errorCode: Int = ServiceRouter.getService(ErrorCodeService::class.java)
                        .getErrorCode(e)
                    when (errorCode) {
                        ErrorCode.KANBAN_NOT_EXIST.code, ErrorCode.CARD_NOT_EXIST.code, ErrorCode.USER_ARE_NOT_IN_KANBAN.code -> {
                            showErrorView(errorCode)
                        }
                        else -> {
                            if (facade.cardDetail() == null) {
                                showErrorView(errorCode)
                            }
                        }
                    }
                }
            })
    }

    /**
     * Pushes one detail snapshot into every section. It runs once for local data and once for
     * remote data, so each step must tolerate repeating.
     */
    private fun renderCardDetail(cardDetailComplexDetailVO: CardComplexDetailVO) {
        val isOwnKanban = cardDetailComplexDetailVO.isOwnKanban
        val cardDetail = cardDetailComplexDetailVO.complexCardVO
        // The detail is stored in the facade before updateCardHeader and updateBelongInfo run,
        // because both read facade.cardDetail() and the role derived from it.
        if (cardDetail != null) {
            watcherModel.setBoardId(cardDetail.boardId)
            findViewById<ShapeLinearLayout>(R.id.ll_header).visibility = View.VISIBLE
            scrollerLayout.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_card_error_hint).visibility = View.GONE

            facade.setCardDetail(cardDetail)
            updateCardHeader(isOwnKanban, cardDetail)
            updateBelongInfo()
            headerHelper.bind(cardDetail)
        }
        val todos = cardDetailComplexDetailVO.todos
        // The section layout depends on the role and on whether any checklist rows exist. Dragging
        // is disabled for observers.
        updateTodoSection(facade.role(), todos.isNullOrEmpty())
        todoAdapter.tintColor = facade.themeColor()
        todoAdapter.draggableModule.isDragEnabled = facade.role() != "observer"
        todoAdapter.setList(todos)
        if (!todos.isNullOrEmpty()) {
            todoTitle.visibility = View.GONE
            todoEmpty.visibility = View.VISIBLE
        }

        val attachments = cardDetailComplexDetailVO.attachments
        fileAdapter.setList(attachments)
        updateFileSection(facade.role(), attachments.isNullOrEmpty())
        val cardRelations = cardDetailComplexDetailVO.cardRelations
        updateRelationSection(facade.role(), cardRelations.isNullOrEmpty())
        relationAdapter.role = relationAdapter.role
        relationAdapter.setList(cardRelations)

        // The card counts as empty only when it has no description, no deadline (gmtDeadline 0 or
        // less), no members, no labels and no checklists, attachments or relations. If the
        // snapshot has no card, only the three lists are checked.
        val isEmpty = cardDetailComplexDetailVO.complexCardVO?.let {
            val hasContent =
                it.description?.isNotEmpty() == true || it.gmtDeadline > 0 || it.memberAIds.isNotEmpty() || it.labelIds.isNotEmpty()
            !(hasContent
                    || !todos.isNullOrEmpty()
                    || !attachments.isNullOrEmpty()
                    || !cardRelations.isNullOrEmpty())
        } ?: kotlin.run {
            todos.isNullOrEmpty() && attachments.isNullOrEmpty() && cardRelations.isNullOrEmpty()
        }
        // The empty hint is shown only to viewers whose kanban this is not. For example, a card
        // with a description never shows it, whatever the kanban.
        findViewById<TextView>(R.id.tv_card_empty).visibility =
            if (!isOwnKanban && isEmpty) View.VISIBLE else View.GONE
    }

    /**
     * The xor means nothing happens unless the watch flag actually changed. The success toast
     * appears only when the current user turned watching on.
     */
    private fun updateWatched(detail: ComplexCardVO, cardDTO: CardDTO) {
        if (detail.isWatched xor cardDTO.isWatched) {
            detail.isWatched = cardDTO.isWatched
            if (cardDTO.isWatched && cardDTO.operatorId == facade.currentUserId()) {
                ToastHelper.showSuccess(this, "已关注。他人操作时，将收到通知")
            }
        }
    }

    /**
     * Archiving also forces repeatMethod to "never" and rebinds the deadline display. The
     * board/aisle line is refreshed whichever way the flag changed.
     */
    private fun updateArchived(detail: ComplexCardVO, cardDTO: CardDTO) {
        if (detail.isArchived xor cardDTO.isArchived) {
            detail.isArchived = cardDTO.isArchived
            if (cardDTO.isArchived) {
                detail.repeatMethod = "never"
                headerHelper.bindDeadline(detail.gmtDeadline, detail.remindMinutes, detail.repeatMethod)
            }
            updateBelongInfo()
        }
    }

    /**
     * Shared by the deadline, remind and repeat-method events. It copies all three fields and
     * rebinds only when at least one differs.
     */
    private fun updateDeadline(detail: ComplexCardVO, cardDTO: CardDTO) {
        if (detail.gmtDeadline != cardDTO.gmtDeadline
            || detail.remindMinutes != cardDTO.remindMinutes
            || detail.repeatMethod != cardDTO.repeatMethod
        ) {
            detail.gmtDeadline = cardDTO.gmtDeadline
            detail.remindMinutes = cardDTO.remindMinutes
            detail.repeatMethod = cardDTO.repeatMethod
            headerHelper.bindDeadline(cardDTO.gmtDeadline, cardDTO.remindMinutes, cardDTO.repeatMethod)
        }
    }

    /**
     * Reacts only to a real change. It swaps the icon and redraws the deadline. Non-observers get
     * a toast that depends on repeatMethod: "never" reports the card as completed, and any other
     * value reports that the next cycle's card was created automatically.
     */
    private fun updateCompleted(detail: ComplexCardVO, cardDTO: CardDTO) {
        if (detail.isCompleted xor cardDTO.isCompleted) {
            detail.isCompleted = cardDTO.isCompleted
            updateStateIcon(detail.isCompleted)
            headerHelper.refreshDeadline()
            if (detail.isCompleted && facade.role() != "observer") {
                ToastHelper.showSuccess(
                    this,
                    if (detail.repeatMethod == "never") "卡片已完成" else "已自动创建下个周期的卡片"
                )
            }
        }
    }

    private fun updateDescription(detail: ComplexCardVO, cardDTO: CardDTO) {
        if (detail.description != cardDTO.description) {
            detail.description = cardDTO.description
            headerHelper.bindDesc(cardDTO.description)
        }
    }

    /**
     * The event's name is force-unwrapped, so a card event with a null name throws here. Both the
     * expandable name and the collapsed title are updated.
     */
    private fun updateCardName(detail: ComplexCardVO, cardDTO: CardDTO) {
        if (detail.name != cardDTO.name) {
            detail.name = cardDTO.name!!
            cardNameView.text = cardNameView.toLinkSpannable(detail.name)
            titleView.text = cardDTO.name
        }
    }

    /**
     * Ignores ids the card does not list. Otherwise it renames every adapter row with that id and
     * sends a partial-change payload so the row can rebind without a full redraw.
     */
    private fun updateAttachmentName(detail: ComplexCardVO, attachmentDTO: AttachmentDTO) {
        if (detail.attachments.indexOf(attachmentDTO.attachmentId) == -1) {
            return
        }
        fileAdapter.data.forEachIndexed { index, item ->
            val attachmentWrap = item as AttachmentVO
            if (attachmentDTO.attachmentId != attachmentWrap.attachmentId) {
                return@forEachIndexed
            }

            attachmentWrap.name = attachmentDTO.name
            fileAdapter.notifyItemChanged(index, AttachmentPayload(135))
        }
    }

    /**
     * Deduplicates on the card's attachment id list, appends the converted row, and re-evaluates
     * the file section for the now non-empty list.
     */
    private fun addAttachment(detail: ComplexCardVO, attachmentDTO: AttachmentDTO) {
        if (detail.attachments.indexOf(attachmentDTO.attachmentId) == -1) {
            detail.attachments.add(attachmentDTO.attachmentId)
            fileAdapter.addData(attachmentDTO.toAttachmentVO())
            fileRecyclerView.visibility = View.VISIBLE
            updateFileSection(facade.role(), detail.attachments.isNullOrEmpty())
        }
    }

    /**
     * Finds the row with indexOf, so matching depends on CardTodoVO's equality. Both the current
     * and last-known names are copied before the partial rebind.
     */
    private fun updateTodoName(item: CardTodoVO) {
        todoAdapter.data.indexOf(item)
            .takeIf { it != -1 }
            ?.run {
                (todoAdapter.data[this] as CardTodoVO)
                    .apply {
                        this.name = item.name
                        this.lastName = item.lastName
                    }
                todoAdapter.notifyItemChanged(this, TodoPayload(152))
            }
    }

    /**
     * The guard returns -1 when the list is empty or its first row is not a CardTodoVO; the same
     * guard is repeated in the other checklist-item handlers. lastComplete is set together with
     * isComplete so both agree after a remote update.
     */
    private fun updateTodoComplete(item: CardTodoVO) {
        val index = if (todoAdapter.data.isNullOrEmpty() || todoAdapter.getItem(0) !is CardTodoVO) {
            -1
        } else {
            todoAdapter.data.indexOf(item)
        }
        if (index != -1) {
            (todoAdapter.data[index] as CardTodoVO).apply {
                this.isComplete = item.isComplete
                this.lastComplete = item.isComplete
            }
            todoAdapter.notifyItemChanged(index, TodoPayload(150))
        }
    }

    private fun moveTodo(item: CardTodoVO) {
        if (item.parentId.isNullOrEmpty()) {
            return
        }
        facade.cardDetail() ?: return
        val fromIndex = todoAdapter.data.indexOfFirst { (it as CardTodoVO).todoId == item.todoId }
        if (fromIndex == -1) {
            return
        }
        (todoAdapter.getItem(fromIndex) as CardTodoVO).apply {
            this.position = item.position
            this.parentId = item.parentId
        }

        // The target is the first sibling whose position is greater than the new one. For example,
        // with rows [header, x1 p10, x2 p20, x3 p30] and x1 moving to p25, x3 at index 3 matches,
        // and the decrement below turns that into 2, giving [header, x2, x1, x3].
        var toIndex = todoAdapter.data.indexOfFirst {
            val dta = it as CardTodoVO
            item.parentId == dta.parentId && dta.position > item.position
        }
        // With no larger sibling, the target is the last sibling with a smaller position; after
        // previous(), nextIndex() is that sibling's own index. If there is none at all, the
        // parent's header row is the fallback. A row coming from below is then placed one slot
        // after the found row.
        if (toIndex == -1) {
            todoAdapter.data.listIterator(todoAdapter.data.size)
                .run {
                    while (this.hasPrevious()) {
                        val dta = this.previous()
                        dta as CardTodoVO
                        if (item.parentId == dta.parentId && dta.position < item.position) {
                            toIndex = nextIndex()
                            break
                        }
                    }
                }
            if (toIndex == -1) {
                toIndex = todoAdapter.data.indexOfFirst { item.parentId == (it as CardTodoVO).todoId }
            }

            if (toIndex != -1 && fromIndex > toIndex) {
                toIndex++
            }
        } else if (toIndex > 0 && fromIndex < toIndex) {
            toIndex--
        }
        if (toIndex != -1 && fromIndex != toIndex) {
            if (fromIndex < toIndex) {
                for (index in fromIndex until toIndex) {
                    Collections.swap(todoAdapter.data, index, index + 1)
                }
            } else if (fromIndex >= toIndex + 1) {
                for (index in fromIndex downTo toIndex + 1) {
                    Collections.swap(todoAdapter.data, index, index - 1)
                }
            }
            todoAdapter.notifyItemMoved(fromIndex, toIndex)
        }
    }

    private fun addTodo(item: CardTodoVO) {
        val detail = facade.cardDetail() ?: return
        todoTitle.visibility = View.GONE
        todoEmpty.visibility = View.VISIBLE
        if (detail.todoIds.indexOf(item.todoId) == -1) {
            detail.todoIds.add(item.todoId)
            item.lastName = item.name
            item.lastComplete = item.isComplete
            item.setType(1)
            if (todoRecyclerView.visibility == View.GONE) {
                todoRecyclerView.visibility = View.VISIBLE
            }
            updateTodoSection(facade.role(), detail.todoIds.isNullOrEmpty())
            val items = facade
                .todoAssignItem(item.todoId, 1048576L)
                .let { arrayListOf(item, it) }
                .apply {
                    if (facade.canEdit()) {
                        this.add(facade.todoDeadlineItem(item.todoId, 2097152L))
                    }
                }

            // The single input footer row (itemType 5) is removed here and appended again after
            // the new block when the user can edit, so it always stays the last row.
            val index = todoAdapter.data.indexOfFirst { (it as CardTodoVO).itemType == 5 }
            if (index > -1) {
                todoAdapter.removeAt(index)
            }

            if (facade.canEdit()) {
                items.add(facade.todoInputFooter())
            }
            todoAdapter.addData(
                items
            )
        }
        if (!todoAdapter.data.isNullOrEmpty()) {
            todoTitle.visibility = View.GONE
            todoEmpty.visibility = View.VISIBLE
        }

    }

    private fun updateTodoSection(role: String, emptyAttachment: Boolean) {
        todoTitle.visibility = if (role == "observer" && emptyAttachment) View.GONE else View.VISIBLE
        todoEmpty.visibility = if (role == "observer" && emptyAttachment) View.VISIBLE else View.GONE
        todoTitle.isClickable = role != "observer"
        todoRecyclerView.visibility = if (emptyAttachment) View.GONE else View.VISIBLE
        todoAdapter.mode = role
    }


    /**
     * Same rule for attachments: observers see no title when there are none, and cannot tap it to
     * add one.
     */
    private fun updateFileSection(role: String, emptyAttachment: Boolean) {
        fileTitle.visibility = if (role == "observer" && emptyAttachment) View.GONE else View.VISIBLE
        fileTitle.isClickable = role != "observer"
        fileRecyclerView.visibility = if (emptyAttachment) View.GONE else View.VISIBLE
    }

    /**
     * With no relations, only non-observers see the title, which is their entry to adding one.
     * Once relations exist, the title is hidden and the list is shown.
     */
    private fun updateRelationSection(role: String, emptyAttachment: Boolean) {
        if (emptyAttachment) {
            if (role == "observer") {
                relationTitle.visibility = View.GONE
            } else {
                relationTitle.visibility = View.VISIBLE
            }
            relationRecyclerView.visibility = View.GONE
        } else {
            relationTitle.visibility = View.GONE
            relationRecyclerView.visibility = View.VISIBLE
        }
        relationAdapter.role = role
        // The first call also attaches the keyboard observer. When the keyboard hides, the toolbar
        // takes focus, which pulls focus out of any input field on the page.
        if (keyboardObserver == null) {
            keyboardObserver = KeyboardHeightObserver(rootView, this)
            keyboardObserver?.setListener(object : KeyboardHeightObserver.KeyboardVisibilityListener {
                override fun onKeyboardHidden(height: Int) {
                    toolBar.isFocusableInTouchMode = true
                    toolBar.isFocusable = true
                    toolBar.requestFocus()
                }

                override fun onKeyboardShown(height: Int) {
                }
            })
        }
    }

    /**
     * Uses one index for both detail.attachments and the adapter, so it relies on the two lists
     * keeping the same order and length.
     */
    private fun removeAttachment(detail: ComplexCardVO, attachmentDTO: AttachmentDTO) {
        detail.attachments.indexOf(attachmentDTO.attachmentId)
            .takeIf {
                it != -1
            }
            ?.run {
                detail.attachments.removeAt(this)
                fileAdapter.removeAt(this)
                if (fileAdapter.data.isEmpty()) {
                    fileRecyclerView.visibility = View.GONE
                }
                updateFileSection(facade.role(), detail.attachments.isNullOrEmpty())
            }
    }

    /**
     * A grant runs the given action. A denial goes to PermissionDeniedAction with requestCode,
     * which can lead to the settings dialog below.
     */
    internal fun requestPermission(requestCode: Int, permissions: Array<String>, action: Action) {
        QTPermission.with(this)
            .permission(permissions)
            .onGranted(action)
            .onDenied(PermissionDeniedAction(this, requestCode))
            .start()
    }

    /**
     * Opens the system permission settings with requestCode. When it returns, onActivityResult
     * handles the code; code 8 reopens the file picker.
     */
    internal fun showPermissionSettingDialog(requestCode: Int) {
        TwoBtnConfirmPopupView(this).apply {
            setTitle(getString(R.string.permission_title))
            setContent(getString(im.valmeno.album.R.string.permission_storage_tip))
            setCancelText("取消")
            setConfirmText("去设置")
            setConfirmListener(com.lxj.xpopup.interfaces.OnConfirmListener {
                QTPermission.permissionSetting(this@CardDetailActivity).execute(requestCode)
            })
            setThemeColor(facade.themeColor())
            com.lxj.xpopup.XPopup.Builder(this@CardDetailActivity)
                .asCustom(this)
            show()
        }
    }

    /**
     * A 100 ms buzz used as drag feedback. VibrationEffect is used on API 26 and above, and the
     * older long overload below that.
     */
    fun vibrate() {
        val vibrator =
            getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // 当系统版本为8或者大于8时，调用createOneShot()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(
                VibrationEffect.createOneShot(
                    100,
                    VibrationEffect.DEFAULT_AMPLITUDE
                )
            )
        } else {
            vibrator.vibrate(100)
        }
    }

    /**
     * Plays the bottom-out exit animation in place of the default one.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_no_anim, R.anim.activity_bottom_out)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        headerHelper.onConfigurationChanged(newConfig)
    }

    /**
     * Tears down in order: download callbacks, Rx subscriptions, the facade subscription and its
     * resources, then both EventBus registrations. The viewer jobs and the image preview cache are
     * released after super.onDestroy().
     */
    override fun onDestroy() {
        fileDownload?.unregister2(this)
        disposeAll()
        facade.unsubscribeCardUpdates()
        facade.release()
        lander?.run {
            val eventBusService = resolve(EventBusService::class.java)
            val eventBus = eventBusService?.eventBus
            if (eventBus?.isRegistered(this@CardDetailActivity) == true) {
                eventBus.unregister(this@CardDetailActivity)
            }
        }
        ServiceRouter.getService(EventBusService::class.java)?.unregister(this)
        super.onDestroy()
        viewerHelper.cancelJobs()
        ImagePreviewHelper.release("page_main")
    }

    /**
     * Results are dispatched by request code: 6 is the album pick, 8 is the return from permission
     * settings, 9 is the document pick, 16 downloads and 17 saves pendingAttachment. Any other
     * result goes to super and to each fragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK && requestCode == 6) {
            val albumList = data?.getParcelableArrayListExtra<im.valmeno.album.bean.AlbumFile>("KEY_RETURN_CHOOSE_ALBUM_LIST")
            if (albumList.isNullOrEmpty()) {
                return
            }
            // Rows returned by the image upload are appended directly to the adapter, and the list
            // is revealed if it was hidden.
            addDisposable(
                facade.uploadImages(albumList).subscribe(Consumer<List<AttachmentVO>> {
                    if (fileRecyclerView.visibility == View.GONE) {
                        fileRecyclerView.visibility = View.VISIBLE
                    }
                    fileAdapter.addData(it)
                })
            )
        } else if (resultCode == RESULT_OK && requestCode == 8) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "*/*"
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            startActivityForResult(intent, 9)
        } else if (resultCode == RESULT_OK && requestCode == 9) {
            if (data == null) {
                return
            }
            // The file is rejected when the URI or its resolved path is missing. A size of 0 or
            // less shows an "invalid file" warning. A size over facade.maxAttachmentSize() shows
            // the pay banner for attachment size instead of uploading.
            val uri = data.data ?: return
            val path: String = FileUtils.getPath(this, uri) ?: return
            if (FileUtils.fileSize(path) <= 0L) {
                ToastHelper.showWarning(this, "文件无效，已过滤")
                return
            }
            val maxSize: Int = facade.maxAttachmentSize()
            if (FileUtils.fileSize(path) > maxSize) {
                PayBannerPopupHelper.showPayBanner(this, facade.currentUserId(), PayFeatures.CARD_ATTACHMENT_SIZE)
                return
            }
            QtLog.debug("文件路径为：$path")
            addDisposable(
                facade.uploadFile(path).subscribe(Consumer<AttachmentVO> {
                    // An upload result with an empty attachmentId adds no row.
                    if (it.attachmentId.isEmpty()) {
                        return@Consumer
                    }
                    if (fileRecyclerView.visibility == View.GONE) {
                        fileRecyclerView.visibility = View.VISIBLE
                    }
                    fileAdapter.addData(it)
                })
            )
        } else if (resultCode == RESULT_OK && requestCode == 16) {
            pendingAttachment?.let {
                downloadFile(it.name, it.url)
            }
        } else if (resultCode == RESULT_OK && requestCode == 17) {
            pendingAttachment?.let {
                // The local path is preferred when present; otherwise the remote URL is used.
                saveImageToPhoto(it.path ?: it.url, it.name)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
            fragments.forEach {
                it.onActivityResult(requestCode, resultCode, data)
            }
        }
        // Both helpers also receive every result that reaches this point. Branches that return
        // early skip these two forwards.
        viewerHelper.onActivityResult(requestCode, resultCode, data)
        watcherModel.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The save task reports through a MutableDataListing. An error state shows a failure toast,
     * and the emitted string is the saved location shown in the success toast.
     */
    internal fun saveImageToPhoto(url: String, name: String) {
        val listing = MutableDataListing<String>()
        facade.launchOnMain {
            saveImageToPhotoTask(listing, this@CardDetailActivity, url, name)
        }
        listing.state.observe(this, Observer {
            if (it.isError)
                ToastHelper.showWarning(this, "保存失败")
        })
        listing.data.observe(this, Observer<String> {
            ToastHelper.showSuccess(this, "已保存至 $it")
        })
    }

    /**
     * Saves into the app's download directory under the attachment name, through buildSafePath.
     * The loading dialog stays up until an error state here or a DownloadSuccessEvent or
     * FailureInfo event arrives. The emitted FileDownload is registered so those events can reach
     * this activity.
     */
    internal fun downloadFile(name: String, url: String) {
        val downloadPath = FileHelper.getDownloadDir(this) + "/" + name
        val savePath = FileUtils.buildSafePath(downloadPath)
        val listing = facade.download(url, savePath)
        loadingDialog = TipDialogHelper.createTipDialog(this, "", false)
        loadingDialog?.show()
        listing.state.observe(this, Observer {
            if (!it.isLoaded && it.isError) {
                loadingDialog?.dismiss()
                val msg = it.msg ?: return@Observer
                msg.showWarnToast(this)
            }
        })
        listing.data.observe(this, Observer {
            fileDownload = it
            fileDownload?.register2(this)
        })
    }

    /**
     * Ignores aisles other than the card's own on its own board. A rename refreshes the
     * board/aisle line. Archiving the aisle forces the card's repeatMethod to "never". Deleting
     * the aisle closes the screen after a 150 ms timer held in the disposables.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAisleUpdate(event: AisleEvent) {
        val detail = facade.cardDetail() ?: return
        val boardId = detail.boardId ?: return
        if (event.aisleDTO.boardId != boardId) {
            return
        }
        if (event.aisleDTO.id != detail.aisleId) {
            return
        }
        when (event.index) {
            CMD_KB_AISLE_NAME_UPDATE -> {
                detail.aisleName = event.aisleDTO.name!!
                updateBelongInfo()
            }
            CMD_KB_AISLE_ARCHIVED_UPDATE -> {
                detail.aisleArchived = event.aisleDTO.isArchived
                if (event.aisleDTO.isArchived) {
                    detail.repeatMethod = "never"
                    headerHelper.bindDeadline(detail.gmtDeadline, detail.remindMinutes, detail.repeatMethod)
                }
                updateBelongInfo()
            }
            CMD_KB_AISLE_DELETE -> {
                addDisposable(Observable.timer(150L, TimeUnit.MILLISECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(Consumer<Long> {
                        finish()
                    }))
            }
            else -> {
            }
        }
    }

    /**
     * Only events for the card's board apply. Deleting the board closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBoardUpdate(event: BoardEvent) {
        val detail = facade.cardDetail() ?: return
        val boardId = detail.boardId ?: return
        if (event.boardDTO.id != boardId) {
            return
        }

        when (event.index) {
            CMD_KANBAN_NAME_UPDATE -> {
                detail.boardName = event.boardDTO.name!!
                cardBelongToHelper.showBoardAndAisle(detail.boardName, detail.aisleName)
            }
            CMD_KANBAN_ARCHIVED_UPDATE -> {
                detail.boardArchived = event.boardDTO.isArchived
                if (event.boardDTO.isArchived) {
                    detail.repeatMethod = "never"
                    headerHelper.bindDeadline(detail.gmtDeadline, detail.remindMinutes, detail.repeatMethod)
                }
                updateBelongInfo()
            }
            CMD_KANBAN_DELETE -> {
                finish()
            }
            // A role change reapplies the role to the state button, header, viewer, all three
            // sections, drag permission and both adapters, so the whole page switches between
            // editing and observer mode.
            CMD_KANBAN_MEMBER_ROLE_UPDATE -> {
                val role = facade.role()
                stateButton.visibility = if (role == "observer") View.GONE else View.VISIBLE
                headerHelper.applyRole(role)
                viewerHelper.role = role
                updateFileSection(role, facade.cardDetail()?.attachments.isNullOrEmpty())
                updateTodoSection(role, facade.cardDetail()?.todoIds.isNullOrEmpty())
                todoAdapter.draggableModule.isDragEnabled = role != "observer"
                todoAdapter.notifyDataSetChanged()
                updateRelationSection(role, facade.cardDetail()?.relations.isNullOrEmpty())
                relationAdapter.role = role
                relationAdapter.notifyDataSetChanged()
            }
            CMD_KANBAN_THEME_UPDATE -> {
                facade.setThemeColor(event.boardDTO.themeColor)
                detail.themeColor = event.boardDTO.themeColor
                todoAdapter.tintColor = event.boardDTO.themeColor
                todoAdapter.notifyDataSetChanged()
                updateBelongInfo()
                setStatusBarColor(event.boardDTO.themeColor)
            }
            else -> {
            }
        }
    }

    /**
     * Tracks attachment upload progress by attachmentId. Index 0 sets status -1, index 2 sets
     * status 0 with the byte progress, and any other index marks the upload done. That last case
     * stores the event's name as the URL (force-unwrapped) and persists the row through the
     * facade.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadFileEvent(event: AttachmentLocator) {
        synchronized(this) {
            val fileId = event.attachmentId
            for ((pos, item) in fileAdapter.data.withIndex()) {
                val fileWrap = item as AttachmentVO
                if (fileWrap.attachmentId != fileId) {
                    continue
                }
                when (event.index) {
                    0 -> {
                        fileWrap.status = -1
                    }
                    2 -> {
                        fileWrap.status = 0
                        fileWrap.loadProgress = event.size
                    }
                    else -> {
                        fileWrap.status = 1
                        fileWrap.url = event.name!!
                        facade.saveAttachment(fileWrap)
                    }
                }
                fileAdapter.notifyItemChanged(
                    pos,
                    AttachmentPayload(134)
                )
            }
        }
    }

    /**
     * The dialog is always dismissed. The success toast and the callback unregistration happen
     * only when some attachment's URL equals the event URL.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadSuccess(event: DownloadSuccessEvent) {
        loadingDialog?.dismiss()
        fileAdapter.data
            .firstOrNull {
                (it as AttachmentVO).url == event.url
            }
            ?.run {
                fileDownload?.unregister2(this@CardDetailActivity)
                ToastHelper.showSuccess(this@CardDetailActivity, "已保存至${event.path}")
            }
    }

    /**
     * The failure's message is compared with attachment URLs, so it must carry the URL for the
     * toast and unregistration to run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloadFail(event: FailureInfo) {
        loadingDialog?.dismiss()
        fileAdapter.data
            .firstOrNull {
                (it as AttachmentVO).url == event.message
            }
            ?.run {
                fileDownload?.unregister2(this@CardDetailActivity)
                ToastHelper.showError(this@CardDetailActivity, "下载失败")
            }
    }

    /**
     * Closes the screen only when the current user was removed from this card's board.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveBoardMemberUpdateEvent(event: BoardSyncState) {
        val detail = facade.cardDetail() ?: return
        val boardId = detail.boardId ?: return
        if (event.boardId != boardId) {
            return
        }
        if (event.index == CMD_KANBAN_MEMBER_DELETE && event.accountId == facade.currentUserId()) {
            finish()
        }
    }

    /**
     * Applies a move of this card to another aisle: the aisle id, the position and the aisle name
     * are updated, then the board/aisle line is refreshed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveCardAislePositionUpdateEvent(event: CardMoveEvent) {
        val detail = facade.cardDetail() ?: return
        val boardId = detail.boardId ?: return
        val cardId = facade.cardDetail()?.id ?: return
        if (boardId != event.cardDTO.boardId) {
            return
        }
        if (cardId != event.cardDTO.id) {
            return
        }
        facade.cardDetail()?.apply {
            this.aisleId = event.afterAisleId
            this.position = event.cardDTO.position
            this.aisleName = event.aisleToName

            updateBelongInfo()
        }
    }

    /**
     * Events for other cards are ignored, as are all events until a detail has been loaded. Each
     * command is delegated to a helper that compares before updating, so repeated events change
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveCardUpdateEvent(event: CardEvent) {
        if (event.cardDTO.id != facade.cardId()) {
            return
        }
        val detail = facade.cardDetail() ?: return
        when (event.index) {
            CMD_USER_CARD_WATCH_UPDATE -> {
                updateWatched(detail, event.cardDTO)
            }
            CMD_KB_CARD_ARCHIVED_UPDATE -> {
                updateArchived(detail, event.cardDTO)
            }
            CMD_KB_CARD_DELETE -> {
                finish()
            }
            CMD_KB_CARD_COVER_UPDATE -> {
                detail.coverId = event.cardDTO.coverId
            }
            CMD_KB_CARD_REMIND_UPDATE, CMD_KB_CARD_REPEAT_METHOD_UPDATE -> {
                updateDeadline(detail, event.cardDTO)
            }
            CMD_KB_CARD_NAME_UPDATE -> {
                updateCardName(detail, event.cardDTO)
            }
            CMD_KB_CARD_DESC_UPDATE -> {
                updateDescription(detail, event.cardDTO)
            }
            CMD_KB_CARD_STATUS_UPDATE -> {
                updateCompleted(detail, event.cardDTO)
            }
            CMD_KB_CARD_DEADLINE_UPDATE -> {
                updateDeadline(detail, event.cardDTO)
            }
            else -> {
            }
        }
    }

    /**
     * An added label is appended without a duplicate check. A deletion passes the label's index in
     * detail.labelIds to the header so it can remove the matching view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveCardLabelUpdateEvent(event: CardLabelEvent) {
        if (event.cardId != facade.cardId()) {
            return
        }
        val detail = facade.cardDetail() ?: return
        when (event.index) {
            CMD_KB_CARD_LABEL_ADD -> {
                detail.labelIds.add(event.labelId)
                headerHelper.addLabel(event.labelId)
            }
            CMD_KB_CARD_LABEL_DELETE -> {
                detail.labelIds.indexOf(event.labelId)
                    .takeIf {
                        it != -1
                    }
                    ?.run {
                        detail.labelIds.removeAt(this)
                        headerHelper.removeLabel(this, event.labelId)
                    }
            }
        }
    }

    /**
     * Membership changes are deduplicated against detail.memberAIds before the header is updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveCardMemberUpdateEvent(event: CardAccountEvent) {
        if (event.cardId != facade.cardId()) {
            return
        }
        val detail = facade.cardDetail() ?: return

        val accountId = event.accountId
        when (event.index) {
            CMD_KB_CARD_MEMBER_ADD -> {
                if (detail.memberAIds.indexOf(accountId) == -1) {
                    detail.memberAIds.add(accountId)
                    headerHelper.addMember(accountId)
                }
            }
            CMD_KB_CARD_MEMBER_DELETE -> {
                if (detail.memberAIds.indexOf(accountId) != -1) {
                    detail.memberAIds.remove(accountId)
                    headerHelper.removeMember(accountId)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveCardFileUpdateEvent(event: AttachmentEvent) {
        if (event.cardId != facade.cardId()) {
            return
        }
        val detail = facade.cardDetail() ?: return
        when (event.index) {
            CMD_KB_CARD_ATTACHMENT_ADD -> {
                addAttachment(detail, event.attachmentDTO)
            }
            CMD_KB_CARD_ATTACHMENT_DELETE -> {
                removeAttachment(detail, event.attachmentDTO)
            }
            CMD_KB_CARD_ATTACHMENT_NAME_UPDATE -> {
                updateAttachmentName(detail, event.attachmentDTO)
            }
            else -> {
            }
        }
    }

    /**
     * A new relation is built into a node off the main thread. The visible nodes and any footer
     * overflow are flattened into one list, with the new node put first. For example, 6 existing
     * plus 1 new gives 7: when collapsed, 6 are visible and the footer holds 1; when expanded, all
     * 7 are visible and the footer still holds the remaining 1. With no RootNode yet, a new tree
     * holds just this node.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveCardRelationUpdateEvent(event: CardRelationEvent) {
        if (event.cardId != facade.cardId()) {
            return
        }
        facade.cardDetail() ?: return
        when (event.index) {
            CMD_KB_CARD_RELATION -> {
                facade.launchOnMain {
                    val baseNodes = facade.runInBackground {
                        facade.relationNode(event.cardRelationDTO.relationId, event.cardRelationDTO.relationType)
                    }
                    val rootIndex = relationAdapter.data.indexOfFirst { it is RootNode }
                    if (rootIndex != -1) {
                        val rootNode = relationAdapter.getItem(rootIndex) as? RootNode
                        val childNode = rootNode?.childNode
                        if (rootNode != null && childNode != null) {
                            val allNodes = (rootNode.footerNode as? RootFooterNode)?.childNode?.let {
                                childNode + it
                            } ?: childNode
                            val data = allNodes.toMutableList()
                            data.add(0, baseNodes)
                            val visibleData = mutableListOf<BaseNode>()
                            val footerNodeData = if (data.size > 6) {
                                val collapse = (rootNode.footerNode as? RootFooterNode)?.isCollapse ?: true
                                if (!collapse) {
                                    visibleData.addAll(data)
                                } else {
                                    visibleData.addAll(data.subList(0, 6))
                                }
                                val remainData = data.subList(6, data.size)
                                RootFooterNode(childNode = remainData.toMutableList()).apply {
                                    isCollapse = collapse
                                }
                            } else {
                                visibleData.addAll(data)
                                RootFooterNode(childNode = ArrayList())
                            }
                            relationAdapter.setList(
                                listOf(
                                    RootNode(
                                        "", visibleData,
                                        footerNodeData.apply {
                                            isCollapse = this.isCollapse
                                        }
                                    )
                                )
                            )
                        }
                    } else {
                        relationAdapter.setList(
                            listOf(
                                RootNode(
                                    "", mutableListOf(baseNodes),
                                    RootFooterNode(childNode = ArrayList())
                                )
                            )
                        )
                    }
                    // The section switches to its non-empty layout, hiding the title and showing
                    // the list.
                    updateRelationSection(facade.role(), false)
                }
            }
            // Removes the relation whose board or card node id matches the event's relationId,
            // then rebuilds the tree with the same rule: more than 6 nodes puts the rest in the
            // footer and keeps its collapse state. If no node matches, the tree is left as it is.
            CMD_KB_CARD_REMOVE_RELATION -> {
                val rootIndex = relationAdapter.data.indexOfFirst { it is RootNode }
                if (rootIndex == -1) {
                    return
                }
                val rootNode = relationAdapter.getItem(rootIndex) as? RootNode ?: return
                val childNode = rootNode.childNode ?: return
                val allNodes = (rootNode.footerNode as? RootFooterNode)?.childNode?.let {
                    childNode + it
                } ?: childNode
                val data = allNodes.toMutableList()
                //根据id移除关联
                data.firstOrNull {
                    when (it) {
                        is ItemRelationBoardNode -> it.id == event.cardRelationDTO.relationId
                        is ItemRelationCardNode -> it.id == event.cardRelationDTO.relationId
                        else -> false
                    }
                }
                    ?.apply {
                        data.remove(this)
                        val visibleData = mutableListOf<BaseNode>()
                        val footerNodeData = if (data.size > 6) {
                            val collapse = (rootNode.footerNode as? RootFooterNode)?.isCollapse ?: true
                            if (!collapse) {
                                visibleData.addAll(data)
                            } else {
                                visibleData.addAll(data.subList(0, 6))
                            }
                            val remainData = data.subList(6, data.size)
                            RootFooterNode(childNode = remainData.toMutableList()).apply {
                                isCollapse = collapse
                            }
                        } else {
                            visibleData.addAll(data)
                            RootFooterNode(childNode = ArrayList())
                        }
                        relationAdapter.setNewInstance(
                            mutableListOf<BaseNode>(
                                RootNode(
                                    "", visibleData,
                                    footerNodeData.apply {
                                        isCollapse = this.isCollapse
                                    }
                                )
                            )
                        )
                    }
            }
            else -> {
            }
        }
    }

    /**
     * Converts the event payload once and routes it by command. Checklist-level commands go to
     * addTodo and removeTodo, item-level commands to the item helpers. An item name update goes to
     * updateTodoMembers because that update also carries members and deadlines.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveCardTodoUpdateEvent(event: CardToDoEvent) {
        if (event.cardId != facade.cardId()) {
            return
        }
        val item = event.cardToDoDTO.toCardToDoVO()
        when (event.index) {
            CMD_KB_TODO_CREATE -> {
                addTodo(item)
            }
            CMD_KB_TODO_NAME_UPDATE -> {
                updateTodoName(item)
            }
            CMD_KB_TODO_DELETE -> {
                removeTodo(item)
            }
            CMD_KB_CHECK_CREATE -> {
                insertTodoItem(item)
            }
            CMD_KB_CHECK_NAME_UPDATE -> {
                updateTodoMembers(item)
            }
            CMD_KB_CHECK_STATUS_UPDATE -> {
                updateTodoComplete(item)
            }
            CMD_KB_CHECK_DELETE -> {
                removeTodoItem(item)
            }
            CMD_KB_CHECK_POSITION_UPDATE -> {
                moveTodo(item)
            }
            else -> {
            }
        }
    }

    /**
     * Only labels the card actually has are handled. An update redraws that label's view, and a
     * deletion removes it from the detail and from the header at the same index.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveLabelUpdateEvent(event: BoardLabelEvent) {
        val detail = facade.cardDetail() ?: return
        val boardId = detail.boardId ?: return
        if (event.boardId != boardId) {
            return
        }
        if (detail.labelIds.isEmpty()) {
            return
        }
        val detailLabelId = event.boardLabelDTO.labelId
        detail.labelIds.indexOf(detailLabelId)
            .takeIf {
                it != -1
            }
            ?.run {
                when (event.index) {
                    CMD_KANBAN_LABEL_UPDATE -> {
                        headerHelper.updateLabelView(this, event.boardLabelDTO)
                    }
                    CMD_KANBAN_LABEL_DELETE -> {
                        detail.labelIds.removeAt(this)
                        headerHelper.removeLabel(this, detailLabelId)
                    }
                }
            }
    }

    /**
     * Re-subscribes after the socket reconnects, so card updates resume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSocketReconnect(event: SocketReconnectEvent) {
        QtLog.info("Socket 重新连接成功")
        facade.subscribeCardUpdates()
    }

    /**
     * Any network state other than UNAVAILABLE triggers a re-subscription.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun systemStatusChange(event: NetworkStateHolder) {
        if (event.state == NetworkState.UNAVAILABLE) {
            return
        }

        QtLog.info("网络变化，重新订阅卡片详情消息")
        facade.subscribeCardUpdates()
    }

    /**
     * Removes one checklist item row, found by equality with the event's item.
     */
    private fun removeTodoItem(item: CardTodoVO) {
        val index = if (todoAdapter.data.isNullOrEmpty() || todoAdapter.getItem(0) !is CardTodoVO) {
            -1
        } else {
            todoAdapter.data.indexOf(item)
        }
        if (index != -1) {
            todoAdapter.removeAt(index)
        }
    }

    private fun removeTodo(item: CardTodoVO) {
        val detail = facade.cardDetail() ?: return
        val todoIds = detail.todoIds
        val todoIndex = todoIds.indexOf(item.todoId)
        if (todoIndex == -1) {
            return
        }
        val startIndex = if (todoAdapter.data.isNullOrEmpty() || todoAdapter.getItem(0) !is CardTodoVO) {
            -1
        } else {
            todoAdapter.data.indexOf(item)
        }
        if (startIndex == -1) {
            return
        }
        var endIndex = todoAdapter.data.lastIndex
        if (todoIndex < todoIds.lastIndex) {
            val nextTodo = CardTodoVO().apply {
                this.todoId = todoIds[todoIndex + 1]
                this.cardId = facade.cardId()
            }
            val nextIndex = if (todoAdapter.data.isNullOrEmpty() || todoAdapter.getItem(0) !is CardTodoVO) {
                -1
            } else {
                todoAdapter.data.indexOf(nextTodo)
            }
            if (nextIndex != -1) {
                endIndex = nextIndex - 1
            }
        }
        var count = endIndex - startIndex + 1
        detail.todoIds.removeAt(todoIndex)
        updateTodoSection(facade.role(), detail.todoIds.isNullOrEmpty())
        // 输入框底部项紧随被删清单时不一并删除
        val footerIndex = todoAdapter.data.indexOfFirst { (it as CardTodoVO).itemType == 5 }
        if (footerIndex + 1 == startIndex + count) {
            count--
        }
        for (index in 0 until count) {
            todoAdapter.data.removeAt(startIndex)
        }
        // The backing list is changed directly, so the range notification adds headerLayoutCount
        // to map data indexes to adapter positions.
        todoAdapter.notifyItemRangeRemoved(startIndex + todoAdapter.headerLayoutCount, count)
        if (todoAdapter.data.isEmpty()) {
            todoTitle.visibility = View.VISIBLE
            todoEmpty.visibility = View.GONE
        }
    }

    private fun insertTodoItem(item: CardTodoVO) {
        synchronized(this) {
            if (todoAdapter.data.contains(item)) {
                return
            }
            if (item.parentId.isNullOrEmpty()) {
                return
            }
            val detail = facade.cardDetail() ?: return
            val todoIds = detail.todoIds
            val parentIndex = todoIds.indexOf(item.parentId)
            if (parentIndex == -1) {
                return
            }
            val existIndex = if (todoAdapter.data.isNullOrEmpty() || todoAdapter.getItem(0) !is CardTodoVO) {
                -1
            } else {
                todoAdapter.data.indexOf(item)
            }
            if (existIndex != -1) {
                return
            }
            var index = todoAdapter.data.size
            if (parentIndex < todoIds.lastIndex) {
                val subTodoId = todoIds[parentIndex + 1]

                CardTodoVO().apply {
                    this.todoId = subTodoId
                    this.cardId = facade.cardId()
                }
                    .let {
                        if (todoAdapter.data.isNullOrEmpty() || todoAdapter.getItem(0) !is CardTodoVO) -1 else todoAdapter.data.indexOf(
                            it
                        )
                    }
                    .takeIf {
                        it != -1
                    }
                    ?.run {
                        index = this
                    }
            }
            item.setType(2)
            todoAdapter.addData(index - 1, item)
        }
    }

    /**
     * Copies the name, last name, members and deadlines from the event's item into the existing
     * row, then sends a partial rebind payload.
     */
    private fun updateTodoMembers(item: CardTodoVO) {
        val index = if (todoAdapter.data.isNullOrEmpty() || todoAdapter.getItem(0) !is CardTodoVO) {
            -1
        } else {
            todoAdapter.data.indexOf(item)
        }
        if (index != -1) {
            (todoAdapter.data[index] as CardTodoVO)
                .apply {
                    this.name = item.name
                    this.lastName = item.lastName
                    this.members = item.members
                    this.gmtDeadlines = item.gmtDeadlines
                }
            todoAdapter.notifyItemChanged(index, TodoPayload(151))
        }
    }


    /**
     * The delete entry reads the CardTodoVO from the clicked view's tag, so the adapter must set
     * that tag on the operate icon.
     */
    private fun showTodoOperateMenu(b: View) {
        val menu = ListBottomSheetBuilder(this).apply {
            addItem("删除", Color.parseColor("#E9407D"))
            setShowCancelView(true)
            setListener(object : ListBottomSheetBuilder.ListItemListener {
                override fun onItemClick(
                    dialog: QMUIBottomSheetV2,
                    itemView: View,
                    position: Int,
                    data: ListItemData
                ) {
                    dialog.dismiss()
                    when (position) {
                        0 -> {
                            (b.tag as CardTodoVO).run {
                                showDeleteTodoDialog(this)
                            }
                        }
                    }
                }

                override fun onCancel(dialog: QMUIBottomSheetV2) {
                    dialog.dismiss()
                }
            })
        }
        menu.build().show()
    }

    /**
     * The state and more buttons are shown only when isOwnKanban is true; otherwise they stay
     * invisible, keeping their space in the layout. The collapsing header container is revealed
     * either way.
     */
    private fun updateCardHeader(
        isOwnKanban: Boolean,
        cardDetail: ComplexCardVO
    ) {
        setStatusBarColor(cardDetail.themeColor)
        cardNameView.text = cardNameView.toLinkSpannable(cardDetail.name)
        titleView.text = cardDetail.name
        val visibility = if (isOwnKanban) {
            updateStateIcon(cardDetail.isCompleted)
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
        findViewById<AppCompatImageButton>(R.id.iv_state).visibility = visibility
        findViewById<AppCompatImageButton>(R.id.iv_more).visibility = visibility
        findViewById<RelativeLayout>(R.id.rl_collapsing_container).visibility =
            View.VISIBLE
    }

    /**
     * Not-found codes show the deleted-card message. The no-access code shows a permission
     * message. Any other code shows a connection message whose underlined retry span reruns
     * afterInit. The header, scroller and toolbar buttons are hidden so that only the hint
     * remains.
     */
    private fun showErrorView(errorCode: Int) {
        val builder: SpannableStringBuilder
        if (errorCode != ErrorCode.KANBAN_NOT_EXIST.code && errorCode != ErrorCode.CARD_NOT_EXIST.code) {
            if (errorCode == ErrorCode.USER_ARE_NOT_IN_KANBAN.code) {
                builder = SpannableStringBuilder("无权限访问此卡片")
            } else {
                builder = SpannableStringBuilder("连接异常，")
                val start = builder.length
                builder.append("请重试")
                val end = builder.length
                builder.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        afterInit()
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = true
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } else {
            builder = SpannableStringBuilder("卡片已被删除")
        }
        findViewById<ShapeLinearLayout>(R.id.ll_header).visibility = View.GONE
        scrollerLayout.visibility = View.GONE
        findViewById<AppCompatImageButton>(R.id.iv_state).visibility = View.GONE
        findViewById<AppCompatImageButton>(R.id.iv_more).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_collapsing_container).visibility = View.GONE
        findViewById<TextView>(R.id.tv_card_error_hint).apply {
            visibility = View.VISIBLE
            text = builder
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * Passes only image attachments to the viewer, each tagged with the board id and card name.
     * The start index is the tapped attachment's place among the images. Nothing opens until the
     * card has a boardId.
     */
    internal fun previewImages(list: List<AttachmentVO>, attachment: AttachmentVO) {
        val boardId = facade.cardDetail()?.boardId ?: return
        val attachments = list
            .filter { FileTypeUtils.isImage(it.type) }
            .map {
                it.toAttachmentDTO().apply {
                    this.boardId = boardId
                    this.cardName = facade.cardDetail()?.name
                }
            }
        val index = attachments.indexOfFirst { attachment.attachmentId == it.attachmentId }
        val coverId = facade.cardDetail()?.coverId ?: ""
        viewerHelper.show2(supportFragmentManager, attachments, index, coverId, facade.role()).show()
    }

    /**
     * One opaque version of the colour is applied to the status bar (API 21+), the root, the
     * toolbar and the collapsing scrim, so they match.
     */
    private fun setStatusBarColor(color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = ColorUtil.opaqueColor(color)
        }
        findViewById<ViewGroup>(R.id.root).setBackgroundColor(ColorUtil.opaqueColor(color))
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(ColorUtil.opaqueColor(color))
        findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout)
            .setContentScrimColor(ColorUtil.opaqueColor(color))
    }

    /**
     * The 150 ms timer lets the bottom sheet finish dismissing before the confirm popup is shown.
     * Confirming deletes the checklist through the facade.
     */
    private fun showDeleteTodoDialog(item: CardTodoVO) {
        addDisposable(
            Observable.timer(150L, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(Consumer<Long> {
                    TwoBtnConfirmPopupView(this).apply {
                        setThemeColor(facade.themeColor())
                        setTitle("删除清单")
                        setContent("你确定要删除 ${item.name} 清单吗?")
                        setConfirmListener(com.lxj.xpopup.interfaces.OnConfirmListener {
                            facade.deleteTodo(item.todoId, item.name)
                        })
                        com.lxj.xpopup.XPopup.Builder(this@CardDetailActivity)
                            .asCustom(this)
                        show()
                    }
                })
        )
    }

    /**
     * Opens the album picker when the adapter's item count is below the card's attachment limit
     * and quota remains. The selection cap is the smaller of the quota and 9: a quota of 4 allows
     * 4, and a quota of 12 allows 9. Tablets get 6 columns and phones 3.
     */
    private fun pickAttachments() {
        if (fileAdapter.itemCount < facade.maxAttachmentCount()) {
            val avaiableQuota: Int = facade.attachmentQuota() //可用配额
            if (avaiableQuota <= 0) {
                ToastHelper.showWarning(
                    this,
                    "附件数量超出上限，单个卡片最多支持" + facade.maxAttachmentCount() + "个附件"
                )
                return
            }
            val maxCount = if (avaiableQuota >= 9) 9 else avaiableQuota
            val columnNumber = if (DeviceUtils.isTablet(this)) 6 else 3
            Album.with(this)
                .imageChoice()
                .columnCount(columnNumber)
                .maxCount(maxCount)
                .themeColor(facade.themeColor())
                .requestCode(6)
                .start()
        } else {
            ToastHelper.showWarning(
                this,
                "附件数量超出上限，单个卡片最多支持" + facade.maxAttachmentCount() + "个附件"
            )
        }
    }

    /**
     * Shows the card actions menu with callbacks for open board, watch, move, copy, archive,
     * delete and share link. Nothing is shown until a detail is loaded.
     */
    private fun showMoreMenu() {
        facade.cardDetail()?.apply {
            showCardActionsMenu(
                this@CardDetailActivity,
                facade.role(),
                this,
                { facade.openBoard(this@CardDetailActivity) },
                { facade.toggleWatched() },
                { MoveCardActivity.launch(this@CardDetailActivity, id) },
                { facade.copyCard(this@CardDetailActivity) },
                { showArchivedPopupIfNeeded() },
                {
                    // Deletion is refused when the board is protected, the card was created by
                    // someone else, and the current user is not an admin of that board. Otherwise
                    // it goes through the delayed confirm dialog.
                    facade.cardDetail()?.boardId?.let { cardBoardId ->
                        facade.board(cardBoardId)?.let { board ->
                            if (facade.currentUserId() != creatorId && board.protection && !board.isAdmin(facade.currentUserId())) {
                                ToastHelper.showWarning(this@CardDetailActivity, "管理员已开启看板保护模式，不能删除列表及他人创建的卡片")
                            } else {
                                showDeleteConfirm()
                            }
                        }
                    }
                }, {
                    // The share link goes to the clipboard as plain text with no label, and the
                    // toast appears only when the clipboard service was obtained.
                    val clipboardManager =
                        getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                    if (clipboardManager != null) {
                        clipboardManager.setPrimaryClip(
                            ClipData.newPlainText(
                                null,
                                facade.shareLink()
                            )
                        )
                        ToastHelper.showSuccess(
                            this@CardDetailActivity,
                            "已复制链接，快去分享吧"
                        )
                    }
                }
            )
        }
    }

    /**
     * The first time an unarchived card is archived, a one-time popup explains where archived
     * items can be found. The flag lives in the user's shared preferences and defaults to true; if
     * the preferences service is missing, the popup is skipped. facade.archiveCard() runs in every
     * case.
     */
    private fun showArchivedPopupIfNeeded() {
        val detail = facade.cardDetail()
        if (detail != null && !detail.isArchived) {
            val spService =
                ServiceRouter.getService(facade.currentUserId(), SPService::class.java)
            val showArchivePop = spService?.sharedPreferences?.getBoolean(
                "needShowCardArchivePop",
                true
            ) ?: false
            if (showArchivePop) {
                showOneBtnDialog("卡片已归档", "可在「看板设置」-「归档的列表和卡片」中查看")
                spService?.sharedPreferences?.edit()
                    ?.putBoolean(
                        "needShowCardArchivePop",
                        false
                    )?.apply()
            }
        }
        facade.archiveCard()
    }

    /**
     * The popup cannot be dismissed by tapping outside it or by pressing back, only with its
     * button.
     */
    private fun showOneBtnDialog(
        title: String,
        content: String,
        confirmListener: com.lxj.xpopup.interfaces.OnConfirmListener? = null
    ) {
        OneBtnConfirmPopupView(this).apply {
            this.setTitle(title)
            this.setContent(content)
            setButtonText(getString(R.string.kb_common_i_know))
            setThemeColor(facade.themeColor())
            setListener(confirmListener)
            val builder = com.lxj.xpopup.XPopup.Builder(this@CardDetailActivity)
            builder.dismissOnTouchOutside(false)
            builder.dismissOnBackPressed(false)
            builder.asCustom(this)
            this.show()
        }
    }

    private fun showDeleteConfirm() {
        addDisposable(
            Observable.timer(150L, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(Consumer<Long> {
                    TwoBtnConfirmPopupView(this).apply {
                        setTitle("删除卡片")
                        setContent("删除后，不可恢复！且所有成员无法查看")
                        setConfirmText("删除")
                        setThemeColor(facade.themeColor())
                        setConfirmListener(com.lxj.xpopup.interfaces.OnConfirmListener {
                            facade.deleteCard()
                        })
                        com.lxj.xpopup.XPopup.Builder(this@CardDetailActivity)
                            .asCustom(this)
                        show()
                    }
                })
        )
    }

    private class TabListener : OnTabSelectListener {
        override fun onTabSelect(position: Int) {
        }

        override fun onTabReselect(position: Int) {
        }
    }
}
