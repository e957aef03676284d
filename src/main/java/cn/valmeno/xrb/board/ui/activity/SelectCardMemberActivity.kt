/*
 * Lets the user choose which board members belong to a card, with each row's checked flag showing
 * membership. afterInit fills the shared users list from the facade, and that full list is what
 * the adapter falls back to whenever a search is cleared. Tapping a row flips its flag and calls
 * the facade to add or remove the member. A search pipeline is attached on first focus. Sync
 * events then patch rows in place as membership, roles or board members change.
 */
package cn.valmeno.xrb.board.ui.activity

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.ui.error.showWarnToast
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.base.ui.widget.input.InputLimitHelper
import cn.valmeno.xrb.board.sdk.event.BoardEvent
import cn.valmeno.xrb.board.sdk.event.BoardSyncState
import cn.valmeno.xrb.board.sdk.event.CardAccountEvent
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.adapter.SelectCardMemberAdapter
import cn.valmeno.xrb.board.ui.facade.BaseObserver
import cn.valmeno.xrb.board.ui.facade.MemberFacade
import cn.valmeno.xrb.board.ui.widget.SearchEditText
import cn.valmeno.xrb.user.sdk.UserDTO

import com.alibaba.android.arouter.facade.annotation.Route
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_MEMBER_ADD
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_MEMBER_ROLE_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_MEMBER_ADD
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_MEMBER_DELETE

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/card/detail/select/member/index")
class SelectCardMemberActivity : BoardUIActivity() {

    private lateinit var searchEditText: SearchEditText

    private lateinit var recyclerView: RecyclerView

    private lateinit var adapter: SelectCardMemberAdapter

    /**
     * Full member list from the last load. Searches filter from it, and clearing a search puts it
     * back into the adapter.
     */
    private val users: MutableList<UserDTO> = ArrayList()

    /**
     * Set once bindSearch runs, so focusing the field again never adds a second subscription.
     */
    private var searchBound = false

    /**
     * Built on first access and needs the "cardId" intent extra, because the !! throws if it is
     * missing. The colour is copied from themeColor once, at creation.
     */
    private val facade: MemberFacade by lazy {
        MemberFacade(
            serviceToken = lander.tag,
            boardId = this.boardId,
            cardId = intent.getStringExtra("cardId")!!
        ).apply { color = themeColor }
    }

    /**
     * Text changes are debounced by 400 ms, so typing "ab" within that window sends one query for
     * "ab". concatMap runs filter queries one after another, in the order they were typed.
     */
    private fun bindSearch() {
        com.jakewharton.rxbinding2.widget.RxTextView.textChanges(searchEditText.inputEditText)
            .debounce(400L, TimeUnit.MILLISECONDS)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .filter {
                // An empty query never reaches the facade. It only restores the full list if the
                // adapter's contents differ from users, compared with equals.
                if (it.isNotEmpty()) {
                    true
                } else {
                    if (adapter.data != users) {
                        adapter.setList(users)
                    }
                    false
                }
            }
            .observeOn(Schedulers.io())
            .concatMap { keyWord ->
                return@concatMap facade.filterUserDTOs(keyWord.toString(), users)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver<List<UserDTO>>() {
                // Registered so the subscription is disposed along with the activity's other
                // disposables.
                override fun onSubscribe(d: Disposable) {
                    addDisposable(d)
                }

                override fun onNext(result: List<UserDTO>) {
                    adapter.setList(result)
                    // The empty view is set only when a query matches nothing, giving a
                    // search-specific message.
                    if (result.isEmpty()) {
                        adapter.setEmptyView(createEmptyView("暂无匹配的成员"))
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                }
            })
    }

    override fun afterInit() {
        super.afterInit()
        // A load error shows its message, if any, and closes the screen. Data arrives as a pair:
        // first carries the colour for the top bar, second the nullable member list.
        facade.obtainAddCardMembers().run {
            state.observe(this@SelectCardMemberActivity, Observer {
                if (it.isError) {
                    it.msg?.showWarnToast(this@SelectCardMemberActivity)
                    finish()
                }
            })
            data.observe(this@SelectCardMemberActivity, Observer {
                topBar.background = ColorUtil.createGradient(it.first.color.toInt())
                // A null list leaves users unchanged, but the adapter is still reset to it below.
                it.second?.run {
                    users.clear()
                    users.addAll(this)
                }
                adapter.setList(users)
                if (users.isEmpty()) {
                    adapter.setEmptyView(createEmptyView("暂无看板成员"))
                }
            })
        }
    }

    override fun initData() {
        super.initData()
        searchEditText = findViewById(R.id.et_search)
        recyclerView = findViewById(R.id.recyclerView)
    }

    override fun initListener() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = SelectCardMemberAdapter()
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            // 观察者
            if (facade.getBoardUrl() == "observer") {
                return@setOnItemClickListener
            }
            adapter.getItem(position).let {
                // The row is flipped and redrawn before the facade call, so the UI does not wait
                // for the server. The boolean is passed as a partial-update payload.
                if (it.isChecked) {
                    it.isChecked = false
                    adapter.notifyItemChanged(position, it.isChecked)
                    facade.removeMember(it.accountId)
                } else {
                    it.isChecked = true
                    adapter.notifyItemChanged(position, it.isChecked)
                    facade.addMember(it.accountId)
                }
            }
        }
        // Caps the search text at 43 characters.
        InputLimitHelper.setMaxLength(searchEditText.inputEditText, 43)
        searchEditText.setHintText("搜索成员名称直接添加")
        searchEditText.setCallBack(object : SearchEditText.SearchCallback {
            override fun onFocusChanged(focus: Boolean) {
                // The search pipeline is attached once, when the field first gains focus.
                if (focus && !searchBound) {
                    searchBound = true
                    bindSearch()
                }
            }

            override fun onResult(result: String) {
            }

            // Cancelling restores the full list, but only when the adapter's contents differ from
            // it.
            override fun onCancel() {
                if (adapter.data != users) {
                    adapter.setList(users)
                }
            }
        })
    }

    /**
     * Reading this creates the facade if it does not exist yet, so the intent must already carry
     * cardId.
     */
    override fun getThemeColor2(): Int {
        return facade.color
    }

    override fun getPageTitle(): String {
        return "添加卡片成员"
    }

    /**
     * When a member is added to the board, that user is fetched and appended to the adapter.
     */
    override fun onReciveBoardMemberUpdateEvent(event: BoardSyncState) {
        super.onReciveBoardMemberUpdateEvent(event)
        when (event.index) {
            CMD_KANBAN_MEMBER_ADD -> {
                facade.getUserDTO(event.accountId).observe(this, Observer {
                    it?.run {
                        adapter.addData(this)
                    }
                })
            }
        }
    }

    override fun onReciveBoardUpdateEvent(event: BoardEvent) {
        super.onReciveBoardUpdateEvent(event)
        when (event.index) {
            CMD_KANBAN_MEMBER_ROLE_UPDATE -> {
                // If the current account's token is now among the board's observers, the screen
                // closes.
                if (event.boardDTO.observerAIds.contains(facade.serviceToken)) {
                    finish()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveCardMemberUpdateEvent(event: CardAccountEvent) {
        // Events for other cards are ignored.
        if (!TextUtils.equals(event.cardId, facade.cardId)) {
            return
        }
        when (event.index) {
            // 添加卡片成员
            CMD_KB_CARD_MEMBER_ADD -> {
                // A probe built from the accountId alone is used for the lookup. It matches only
                // if UserDTO equality compares by that id.
                val userDTO = UserDTO(event.accountId)
                adapter.data.indexOf(userDTO).run {
                    // The flag changes only when it differs, so an echo of this user's own tap
                    // leaves the row as it is.
                    if (this != -1) {
                        val dto = adapter.getItem(this)
                        if (!dto.isChecked) {
                            dto.isChecked = true
                            adapter.notifyItemChanged(this, dto.isChecked)
                        }
                    }
                }
            }
            // 删除卡片成员
            CMD_KB_CARD_MEMBER_DELETE -> {
                val userDTO = UserDTO(event.accountId)
                adapter.data.indexOf(userDTO).run {
                    if (this != -1) {
                        val dto = adapter.getItem(this)
                        if (dto.isChecked) {
                            dto.isChecked = false
                            adapter.notifyItemChanged(this, dto.isChecked)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns this screen's layout resource id.
     */
    override fun isWindowTranslucent(): Int {
        return R.layout.activity_select_card_member
    }

    /**
     * Inflated against the list's parent so its layout params exist, but it is not attached. The
     * icon is hidden and the text replaced, and margin-type params get a 170 dp bottom margin.
     */
    fun createEmptyView(emptyText: String): View {
        val view = layoutInflater.inflate(
            R.layout.empty_content_view,
            recyclerView.parent as ViewGroup, false)
        view.findViewById<ImageView>(R.id.iv_empty_icon).visibility = View.GONE
        view.findViewById<TextView>(R.id.tv_empty_text).text = emptyText
        view.findViewById<LinearLayout>(R.id.ll_empty_root).layoutParams.apply {
            if (this is ViewGroup.MarginLayoutParams) {
                this.bottomMargin = DensityUtils.dp2px(this@SelectCardMemberActivity, 170f)
            }
        }
        return view
    }

    /**
     * Removes the row whose accountId matches the event, if one is shown. The users list itself is
     * not touched here.
     */
    override fun handleMemberEvent(event: BoardSyncState) {
        super.handleMemberEvent(event)
        val userDTO = UserDTO(event.accountId)
        adapter.data.indexOf(userDTO).run {
            if (this != -1) {
                adapter.removeAt(this)
            }
        }
    }
}
