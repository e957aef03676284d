/*
 * Shows the members of a board for one card and lets the user pick one, which goes back to the
 * caller as an activity result. The board and card ids passed in by start() feed a lazily built
 * MemberFacade; afterInit loads the members through it into userList, and the adapter shows that
 * list. A debounced search stream filters userList through the facade and swaps the results in,
 * while cancelling or clearing the search restores the full list. Board events from the event bus
 * recolour the top bar or close the screen, so registration in initView is paired with
 * unregistration in onDestroy. initListener needs recyclerView and searchEditText, which initData
 * looks up, so initData must run first.
 */
package cn.valmeno.xrb.board.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.ui.activity.KBLoginActivity
import cn.valmeno.xrb.base.ui.error.showWarnToast
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.base.ui.widget.input.InputLimitHelper
import cn.valmeno.xrb.board.sdk.event.BoardEvent
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.adapter.CardMemberAdapter
import cn.valmeno.xrb.board.ui.domain.UserVO
import cn.valmeno.xrb.board.ui.facade.KBNetworkObserver
import cn.valmeno.xrb.board.ui.facade.MemberFacade
import cn.valmeno.xrb.board.ui.widget.SearchEditText
import com.jakewharton.rxbinding3.widget.textChanges
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_THEME_UPDATE
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class CardMemberActivity : KBLoginActivity() {

    companion object LAUNCHER {
        /**
         * When requestCode is null the screen opens with startActivity, so no chosen member comes
         * back to the caller.
         */
        fun start(
            context: Activity,
            boardId: String,
            cardId: String,
            color: Int,
            requestCode: Int?
        ) {
            val intent = Intent(context, CardMemberActivity::class.java)
            intent.putExtra("boardId", boardId)
            intent.putExtra("cardId", cardId)
            intent.putExtra("boardThemeColor", color)
            if (requestCode != null) {
                context.startActivityForResult(intent, requestCode)
            } else {
                context.startActivity(intent)
            }
        }
    }

    private lateinit var topBar: QMUITopBarLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: CardMemberAdapter
    private lateinit var searchEditText: SearchEditText

    private val userList = mutableListOf<UserVO>()
    private var searchDisposable: Disposable? = null
    /**
     * Built on first access, so the intent extras are read only then; a missing boardId or cardId
     * makes the !! throw. start() never puts showKanbanAndCard, so screens opened through it get
     * true, and a missing theme colour falls back to the literal default.
     */
    private val memberFacade: MemberFacade by lazy {
        val boardId = intent.getStringExtra("boardId")!!
        val cardId = intent.getStringExtra("cardId")!!
        val showKanbanAndCard = intent.getBooleanExtra("showKanbanAndCard", true)
        MemberFacade(lander.tag, boardId, cardId).apply {
            color = intent.getIntExtra("boardThemeColor", 16766542)
            showAllMembers = showKanbanAndCard
        }
    }

    /**
     * Returns the layout resource that this screen uses.
     */
    override fun isWindowTranslucent(): Int {
        return R.layout.activity_card_member
    }

    override fun initView() {
        super.initView()

        // Needed so onReciveBoardUpdateEvent receives BoardEvent; onDestroy undoes it.
        lander.resolve(EventBusService::class.java).register(this)
    }

    override fun initData() {
        initTopBar()

        searchEditText = findViewById(R.id.et_search)
        recyclerView = findViewById(R.id.recyclerView)
    }

    private fun initTopBar() {
        topBar = findViewById(R.id.topbar)
        // The title and the search hint come from open methods, so subclasses can change the text
        // without touching the setup.
        topBar.setTitle(getTopBarTitle())
        topBar.setBackground(
            ColorUtil.createGradient(memberFacade.color)
        )
        topBar.addLeftBackImageButton().apply {
            setColorFilter(Color.WHITE)
            setOnClickListener {
                finish()
            }
        }
    }

    override fun initListener() {
        adapter = CardMemberAdapter()
        // Clicking a row puts that UserVO under key_choose_card_member, sets RESULT_OK and closes
        // the screen.
        adapter.setOnItemClickListener { _, _, position ->
            Intent().apply {
                putExtra(
                    "key_choose_card_member",
                    adapter.getItem(position)
                )
            }.also {
                setResult(Activity.RESULT_OK, it)
                finish()
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        InputLimitHelper.setMaxLength(searchEditText.inputEditText, 43)
        searchEditText.setHintText(getSearchHint())
        searchEditText.setCallBack(object : SearchEditText.SearchCallback {
            override fun onResult(result: String) {
            }

            override fun onCancel() {
                restoreUserList()
            }

            override fun onFocusChanged(focus: Boolean) {
                onSearchFocusChanged(focus)
            }
        })
    }

    /**
     * The search stream is bound again on each focus gain; onSubscribe disposes the previous
     * subscription, so repeated focus changes do not stack streams.
     */
    open fun onSearchFocusChanged(focus: Boolean) {
        if (focus) {
            bindSearchInput()
        }
    }

    private fun bindSearchInput() {
        // The stream waits for 400 ms of quiet, so typing "ab" quickly emits only "ab". Empty text
        // restores the full list and is stopped by the filter. Other text is filtered on a new
        // thread, and switchMap drops a result still in flight once a newer keyword arrives.
        searchEditText.inputEditText
            .textChanges()
            .debounce(400, TimeUnit.MILLISECONDS)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .filter {
                val isKeyWordNotEmpty = it.isNotEmpty()
                if (!isKeyWordNotEmpty) {
                    // This check skips resetting the adapter when it already shows the full list.
                    if (adapter.data != userList) {
                        // 为空，恢复全部
                        adapter.setList(userList)
                    }
                }

                isKeyWordNotEmpty
            }
            .observeOn(Schedulers.newThread())
            .switchMap {
                memberFacade.filterUserVOs(it.toString(), userList)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : KBNetworkObserver<List<UserVO>>() {
                override fun onSubscribe(d: Disposable) {
                    // Keeps only the newest subscription alive. addDisposable also hands it to the
                    // activity's shared disposables.
                    searchDisposable?.dispose()
                    searchDisposable = d
                    addDisposable(d)
                }

                override fun onSuccess(result: List<UserVO>) {
                    adapter.setList(result)
                    // An empty result shows a no-match message in place of the rows.
                    if (result.isEmpty()) {
                        adapter.setEmptyView(createEmptyView("暂无匹配的成员"))
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                }
            })
    }

    /**
     * Called when the search is cancelled and brings back every loaded member.
     */
    open fun restoreUserList() {
        if (adapter.data != userList) {
            adapter.setList(userList)
        }
    }

    override fun afterInit() {
        // An error state shows its message, if there is one, as a warning toast and closes the
        // screen. Each data update recolours the top bar from the board in first. When second is
        // null, userList keeps its old contents but is still rebound.
        val listing = memberFacade.obtainAtCardMembers()
        listing.state.observe(this) {
            if (it.isError) {
                it.msg?.also { msg ->
                    msg.showWarnToast(this@CardMemberActivity)
                }

                finish()
            }
        }
        listing.data.observe(this) {
            topBar.setBackground(ColorUtil.createGradient(it.first.color.toInt()))

            it.second?.also { list ->
                userList.clear()
                userList.addAll(list)
            }

            adapter.setList(userList)

            if (userList.isEmpty()) {
                adapter.setEmptyView(createEmptyView("暂无看板成员"))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        lander.resolve(EventBusService::class.java).unregister(this)
    }

    fun createEmptyView(emptyText: String): View {
        // The parent is passed only so layout params are created; false keeps the view unattached
        // until the adapter uses it.
        val view = layoutInflater.inflate(R.layout.empty_content_view, recyclerView.parent as ViewGroup, false)
        view.findViewById<ImageView>(R.id.iv_empty_icon).visibility = View.GONE
        view.findViewById<TextView>(R.id.tv_empty_text).text = emptyText

        view.findViewById<LinearLayout>(R.id.ll_empty_root).layoutParams.let {
            if (it is ViewGroup.MarginLayoutParams) {
                // Pushes the message up by 170 dp, converted to pixels, when the root has margin
                // params.
                it.bottomMargin = DensityUtils.dp2px(this, 170f)
            }
        }
        return view
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveBoardUpdateEvent(event: BoardEvent) {
        // Events for other boards are ignored.
        if (event.boardDTO.id != memberFacade.boardId) {
            return
        }
        when (event.index) {
            CMD_KANBAN_THEME_UPDATE -> {
                topBar.setBackground(ColorUtil.createGradient(event.boardDTO.themeColor))
            }

            // Once the board is deleted, its member list no longer applies, so the screen closes.
            CMD_KANBAN_DELETE -> {
                finish()
            }
        }
    }

    open fun getTopBarTitle() = "@成员"

    open fun getSearchHint() = "搜索成员"
}
