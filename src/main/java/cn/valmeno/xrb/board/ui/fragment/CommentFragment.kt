/*
 * Shows a card's comments in a paged RecyclerView and lets the user write, reply to and delete
 * them. All data goes through CardDetailFacadeV2: lazyLoad fetches the first page with cursor 0,
 * and loadComments fetches later pages starting from the sort value of the last loaded item. The
 * comment editor popup calls back into onCommentSubmit, onDraft and onMentionRemoved, and the
 * member picker's result comes back through onActivityResult into the most recent popup. When the
 * list becomes empty, the divider is removed and createEmptyView installs the empty view and hides
 * the comment box; updateCommentBoxVisibility shows the box again only when commenting is allowed.
 */
package cn.valmeno.xrb.board.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.service.ErrorCodeService
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.fragment.KBLoginFragment
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.base.ui.widget.decoration.v2.RecyclerViewDivider
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper
import cn.valmeno.xrb.base.ui.widget.dialog.TwoBtnConfirmPopupView
import cn.valmeno.xrb.board.sdk.event.BoardEvent
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.activity.CardMemberActivity
import cn.valmeno.xrb.board.ui.adapter.CommentAdapter
import cn.valmeno.xrb.board.ui.domain.CardCommentVO
import cn.valmeno.xrb.board.ui.domain.UserVO
import cn.valmeno.xrb.board.ui.facade.BaseObserver
import cn.valmeno.xrb.board.ui.facade.CardDetailFacadeV2
import cn.valmeno.xrb.board.ui.helper.showCommentMenu
import cn.valmeno.xrb.board.ui.widget.bottom.CommentEditTextBottomPopup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener

import im.valmeno.xrb.http.BaseRes
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_THEME_UPDATE

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CommentFragment : KBLoginFragment(), CommentEditTextBottomPopup.CommentSubmitCallback {

    /**
     * Scoped to the activity through ViewModelProvider(_mActivity), so this fragment shares one
     * facade instance with anything else in the same activity that asks for CardDetailFacadeV2.
     * The factory is built from mLander.tag.
     */
    private val facade by lazy {
        ViewModelProvider(
            _mActivity,
            CardDetailFacadeV2.ViewModeFactory(mLander.tag)
        ).get(CardDetailFacadeV2::class.java)
    }

    override fun getLayoutId() = R.layout.fragment_comment_layout

    override fun initViews(root: View) {
        super.initViews(root)
        mRecyclerView = findView(R.id.recyclerView) as RecyclerView
    }

    private lateinit var mRecyclerView: RecyclerView

    /**
     * Nullable and assigned from outside this class; every use goes through a safe call, so a null
     * box simply gets no listener and no visibility changes.
     */
    var commentBox: LinearLayout? = null

    override fun shouldRegisterEventBus(): Boolean = true

    private lateinit var mAdapter: CommentAdapter

    /**
     * Paging position: the sort value of the last comment received. It is reset by the first page
     * in lazyLoad and moved forward by each non-empty page in loadComments.
     */
    @Volatile
    var cursor: Long = 0L

    override fun initListeners() {
        super.initListeners()

        // Tapping the comment box opens an editor for a new top-level comment, with no reply
        // target.
        setThrottledClickListener(commentBox, Consumer<Any> {
            showCommentEditor()
        })

        mAdapter = CommentAdapter(mLander.tag).apply {
            setHighlightColor(facade.getThemeColor())
            setOnItemChildClickListener(object : OnItemChildClickListener {
                override fun onItemChildClick(
                    adapter: BaseQuickAdapter<*, *>,
                    view: View,
                    position: Int,
                ) {
                    when (view.id) {
                        // Only the item's operate icon is handled; it opens the edit/delete menu
                        // for that comment.
                        R.id.iv_operate -> {
                            this@CommentFragment.mAdapter.getItem(position)?.let {
                                showBottomSheetDialog(it, position)
                            }
                        }
                    }
                }
            })

            setActionListener(object : CommentAdapter.ItemActionListener {})

        }

        // The count check keeps the divider from being added twice when the listeners are set up
        // again over the same RecyclerView.
        if (mRecyclerView.itemDecorationCount == 0) {
            itemDecoration = RecyclerViewDivider.linear().apply {
                dividerSize(DensityUtils.dp2px(_mActivity, 24f))
            }.build().apply {
                mRecyclerView.addItemDecoration(this)
            }
        }
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = LinearLayoutManager(_mActivity)
        // Loading more pages follows the cursor left by the previous page.
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            loadComments()
        }
        mRecyclerView.adapter = mAdapter

        // Shows the empty view when the facade reports false and the adapter holds no comments
        // yet; the observer is tied to the activity's lifecycle.
        facade.getEmptyState().observe(_mActivity, Observer {
            if (!it) {
                if (mAdapter.data.isEmpty()) {
                    mAdapter.setEmptyView(
                        createEmptyView()
                    )
                }
            }
        })
    }

    /**
     * Builds the empty view and also changes state outside it: it sets the list's bottom padding
     * and hides the comment box. For this reason, every path that empties the list calls it rather
     * than a plain setEmptyView.
     */
    private fun createEmptyView(): View {
        var emptyView =
            layoutInflater.inflate(R.layout.comment_empty_view, mRecyclerView, false)
        var tv_empty_text = emptyView.findViewById<TextView>(R.id.tv_empty_text)
        var spanString = SpannableStringBuilder("暂无评论")

        // A clickable "write comment" link is appended only when the facade allows commenting;
        // otherwise the text stays without a link.
        if (facade.canComment()) {
            spanString.append("，")
            // The span covers exactly the appended link text, measured from the length before and
            // after the append.
            var spanStart = spanString.length
            spanString.append("写评论")
            var spanEnd = spanString.length
            spanString.setSpan(
                object : ClickableSpan() {
                    override fun onClick(view: View) {
                        showCommentEditor()
                    }

                    // Draws the link in the board's theme color made opaque, with no underline.
                    override fun updateDrawState(ds: TextPaint) {
                        ds.apply {
                            color = ColorUtil.opaqueColor(facade.getThemeColor())
                            isUnderlineText = false
                        }
                    }
                },
                spanStart,
                spanEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // With commenting allowed, the list gets 48dp of bottom padding; otherwise it gets none.
        // For example, canComment false gives a padding of 0.
        val bottomPadding = if (facade.canComment()) DensityUtils.dp2px(_mActivity, 48f) else 0
        mRecyclerView.setPadding(0, 0, 0, bottomPadding)
        updateCommentBoxVisibility(View.GONE)
        tv_empty_text.text = spanString
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        tv_empty_text.movementMethod = LinkMovementMethod.getInstance()
        return emptyView
    }


    /**
     * The divider currently installed, kept so it can be removed when the list becomes empty and
     * re-added when comments appear.
     */
    var itemDecoration: RecyclerView.ItemDecoration? = null

    override fun lazyLoad() {

        // First page: cursor 0 asks for the start of the list.
        facade.getComments(0).subscribe(object : BaseObserver<List<CardCommentVO>>() {
            override fun onSubscribe(d: Disposable) {

                // Registering the subscription lets the base fragment dispose it together with the
                // fragment.
                addDisposable(d)
            }

            override fun onNext(t: List<CardCommentVO>) {
                // The theme color is applied again on every load, because it may have changed
                // since the adapter was created.
                mAdapter.setHighlightColor(facade.getThemeColor())
                if (t.isNullOrEmpty()) {
                    // The divider is dropped before the empty view is shown so the divider's
                    // spacing does not apply to the empty layout.
                    itemDecoration?.let {
                        mRecyclerView.removeItemDecoration(it)
                    }
                    mAdapter.setEmptyView(createEmptyView())
                } else {
                    updateCommentBoxVisibility(View.VISIBLE)
                    if (mRecyclerView.itemDecorationCount == 0) {
                        itemDecoration = RecyclerViewDivider.linear().apply {
                            dividerSize(DensityUtils.dp2px(_mActivity, 24f))
                        }.build().apply {
                            mRecyclerView.addItemDecoration(this)
                        }
                    }
                    mAdapter.setList(t.toMutableList())
                    cursor = t.last().sort
                    // A page shorter than 20 items counts as the last one. For example, 20 items
                    // call loadMoreComplete and allow another request from the new cursor, while 7
                    // items end paging.
                    if (t.size < 20) {
                        mAdapter.loadMoreModule.loadMoreEnd(true)
                    } else {
                        mAdapter.loadMoreModule.loadMoreComplete()
                    }

                }
            }

            // A failed first load is shown the same way as an empty result.
            override fun onError(e: Throwable) {
                super.onError(e)
                mAdapter.setHighlightColor(facade.getThemeColor())
                itemDecoration?.let {
                    mRecyclerView.removeItemDecoration(it)
                }
                mAdapter.setEmptyView(createEmptyView())
            }
        })

    }

    private fun loadComments() {
        facade.getComments(cursor).subscribe(object : BaseObserver<List<CardCommentVO>>() {
            override fun onSubscribe(d: Disposable) {

                addDisposable(d)
            }

            override fun onNext(t: List<CardCommentVO>) {
                // An empty page ends paging; the box stays visible only if earlier pages left
                // comments in the list.
                if (t.isNullOrEmpty()) {
                    mAdapter.loadMoreModule.loadMoreEnd(true)

                    if (mAdapter.data.isEmpty()) {
                        updateCommentBoxVisibility(View.GONE)
                    } else {
                        updateCommentBoxVisibility(View.VISIBLE)
                    }
                } else {
                    updateCommentBoxVisibility(View.VISIBLE)
                    // The cursor is moved before the items are added, so the next load-more
                    // request continues after this page.
                    cursor = t.last().sort
                    mAdapter.addData(t)
                    if (t.size < 20) {
                        mAdapter.loadMoreModule.loadMoreEnd(true)
                    } else {
                        mAdapter.loadMoreModule.loadMoreComplete()
                    }
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // Marks the load-more row as failed; the cursor is left unchanged, so a retry asks
                // for the same page again.
                mAdapter.loadMoreModule.loadMoreFail()

            }
        })

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBoardUpdate(event: BoardEvent) {
        // Events are ignored until the card is loaded, and also when they concern another board.
        val boardId = facade.getCard()?.boardId ?: return
        if (event.boardDTO.id != boardId) return
        // 20010: the board's theme color changed
        if (event.index == CMD_KANBAN_THEME_UPDATE) {
            mAdapter.setHighlightColor(event.boardDTO.themeColor)
            // A full rebind is needed because the highlight color affects every visible row.
            mAdapter.notifyDataSetChanged()
        }
    }

    private var commentPopup: CommentEditTextBottomPopup? = null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 513: request code used when choosing a card member
        if (requestCode == 513 && resultCode == Activity.RESULT_OK && data != null) {
            // The picked user's accountId decides how the mention is inserted: the two marker
            // values get styled mentions with different flags, and any other value is treated as a
            // real account id.
            data.getParcelableExtra<UserVO>("key_choose_card_member")?.let {
                QtLog.logError("key_choose_card_member:${it.toString()}")
                if (it.accountId == "board_member") {
                    // commentPopup is the most recently opened editor; if none has been opened
                    // yet, the safe call does nothing.
                    commentPopup?.insertAtMentionStyled(it.name, true, true, false)
                } else if (it.accountId == "card_member") {
                    commentPopup?.insertAtMentionStyled(it.name, true, false, true)
                } else {
                    commentPopup?.insertAtMention(it.accountId, it.name, true)
                }

            }
        }
    }

    /**
     * Offers edit/reply for every comment, but passes a delete action only when the comment's
     * author is the current account; for anyone else it passes null.
     */
    private fun showBottomSheetDialog(commentVo: CardCommentVO, position: Int) {
        showCommentMenu(_mActivity, {
            showCommentEditor(commentVo)
        }, if (commentVo.accountId == facade.getCurrentAccountId()) {
            {
                TwoBtnConfirmPopupView(_mActivity).let { comfirmPopupView ->
                    comfirmPopupView.setThemeColor(facade.getThemeColor())
                    comfirmPopupView.setTitle("确定要删除此评论吗？")
                    comfirmPopupView.setContent("删除后将不可被恢复")
                    comfirmPopupView.setConfirmListener(object : OnConfirmListener {
                        override fun onConfirm() {
                            // position is captured when the menu opens; deleteComment removes the
                            // comment by its id at the time of the response.
                            deleteComment(commentVo, position)
                        }

                    })
                    // The asCustom call configures the popup, and show() is then called on the
                    // view itself.
                    XPopup.Builder(_mActivity).asCustom(comfirmPopupView)
                    comfirmPopupView.show()
                }
            }
        } else null)
    }

    override fun onResume() {
        super.onResume()
    }


    /**
     * Opens the card member picker with request code 513; its result arrives in onActivityResult.
     * Nothing opens if the card or its boardId is not loaded yet.
     */
    override fun onMentionRemoved() {
        facade.getCard()?.boardId?.let {
            CardMemberActivity.LAUNCHER.start(
                _mActivity,
                it,
                facade.getCardId(),
                facade.getThemeColor(),
                513
            )
        }
    }

    override fun onCommentSubmit(content: CharSequence, commentVo: CardCommentVO?) {
        // commentVo?.id is the reply target; a null value creates a top-level comment.
        facade.createComment(content, commentVo?.id).subscribe(object : BaseObserver<CardCommentVO>() {
            override fun onSubscribe(d: Disposable) {
                addDisposable(d)
            }

            override fun onNext(t: CardCommentVO) {
                // The first comment on an empty list replaces the empty view, restores the divider
                // and ends paging, since a single local item is not a server page.
                if (mAdapter.data.isNullOrEmpty()) {
                    if (mRecyclerView.itemDecorationCount == 0) {
                        itemDecoration = RecyclerViewDivider.linear().apply {
                            dividerSize(DensityUtils.dp2px(_mActivity, 24f))
                        }.build().apply {
                            mRecyclerView.addItemDecoration(this)
                        }
                    }
                    mAdapter.setList(mutableListOf(t))
                    mAdapter.loadMoreModule.loadMoreEnd(true)
                    updateCommentBoxVisibility(View.VISIBLE)
                } else {
                    // New comments are placed at the top, and the list scrolls there so the user
                    // sees the new comment.
                    mAdapter.addData(0, t)
                    mRecyclerView.scrollToPosition(0)
                    updateCommentBoxVisibility(View.VISIBLE)
                }

            }

            override fun onError(e: Throwable) {
                super.onError(e)
                QtLog.logError("createComment error ,msg is ${e.localizedMessage}")
            }
        })
    }

    /**
     * Drafts are stored per target id, with null for a top-level comment, matching the key that
     * showCommentEditor uses when reading them back.
     */
    override fun onDraft(content: CharSequence, targetId: String?) {
        facade.saveDraft(content, targetId)
    }

    /**
     * Each call creates a new popup that is filled in with the saved draft for the same target,
     * and keeps it in commentPopup so that mention results go into the latest editor.
     */
    private fun showCommentEditor(commentVo: CardCommentVO? = null) {
        val draftVO = facade.getDraft(commentVo?.id)
        val commentEditPop = CommentEditTextBottomPopup(_mActivity, this)
        commentEditPop.setThemeColor(facade.getThemeColor())
        commentEditPop.cardCommentVO = commentVo
        commentEditPop.draft = draftVO
        if (commentVo != null) {
            commentEditPop.hintText = "回复 ${commentVo.user.name}"
        }
        commentPopup = commentEditPop
        XPopup.Builder(_mActivity)
            .dismissOnTouchOutside(true)
            .asCustom(commentEditPop)
            .show()
    }

    private fun deleteComment(commentVo: CardCommentVO, position: Int) {
        // On error, the message comes from ErrorCodeService and is shown in a toast.
        facade.deleteComment(commentVo.id).subscribe(object : BaseObserver<BaseRes<Any?>>() {
            override fun onSubscribe(d: Disposable) {
                addDisposable(d)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                val msg = ServiceRouter.getService(ErrorCodeService::class.java).getErrorMessage(e)
                ToastHelper.showError(_mActivity, msg)
            }

            override fun onNext(t: BaseRes<Any?>) {
                // Only code 0 counts as success; any other code shows the server message and
                // leaves the list unchanged.
                if (t.code == 0) {
                    // If the comment is no longer in the list, the index is -1 and nothing is
                    // removed.
                    val index = mAdapter.data.indexOfFirst { it.id == commentVo.id }
                    if (index >= 0) {
                        mAdapter.removeAt(index)
                    }
                    // Removing the last comment goes back to the empty view with no divider;
                    // otherwise the comment box stays visible.
                    if (mAdapter.data.isEmpty()) {
                        itemDecoration?.let {
                            mRecyclerView.removeItemDecoration(it)
                        }
                        mAdapter.setEmptyView(createEmptyView())
                    } else {
                        updateCommentBoxVisibility(View.VISIBLE)
                    }


                } else {
                    ToastHelper.showError(_mActivity, t.message)
                }
            }
        })
    }


    /**
     * The box is shown only when VISIBLE is requested and the facade allows commenting; every
     * other combination hides it. For example, canComment false with VISIBLE gives GONE.
     */
    private fun updateCommentBoxVisibility(visibility: Int) {
        commentBox?.visibility = if (facade.canComment() && visibility == View.VISIBLE) View.VISIBLE else View.GONE
    }

    companion object {
        /**
         * Creates the fragment with an empty arguments bundle; it reads its context from mLander
         * and the shared facade, not from arguments.
         */
        fun newInstance(): CommentFragment {
            val args = Bundle()
            val fragment = CommentFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
