/*
 * Shows board search results as a grid of cards and keeps those cards current from event-bus
 * messages. The host pushes results through updateBoards, which either fills the adapter or shows
 * an empty view; removeBoard applies the same empty-view rule after a deletion. Star, theme, name,
 * deletion and member-removal events find the matching card with the adapter list's indexOf and
 * patch or drop it in place on the main thread. Span count, padding and divider spacing are picked
 * by orientation at setup and again on configuration change, and tapping a card opens the board
 * detail route with the board's id and theme color.
 */
package cn.valmeno.xrb.board.ui.fragment.search

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.base.ui.widget.click.ClickGuard
import cn.valmeno.xrb.base.ui.widget.decoration.v2.RecyclerViewDivider
import cn.valmeno.xrb.board.sdk.ThemeColors
import cn.valmeno.xrb.board.sdk.event.BoardEvent
import cn.valmeno.xrb.board.sdk.event.BoardSyncState
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.adapter.SearchKanbanAdapter
import cn.valmeno.xrb.board.ui.facade.BaseObserver
import cn.valmeno.xrb.board.ui.facade.BoardListFacade
import cn.valmeno.xrb.board.ui.fragment.ListFragment
import cn.valmeno.xrb.board.ui.helper.CardLayoutHelper
import cn.valmeno.xrb.ma.sdk.CommonTrackService
import cn.valmeno.xrb.user.sdk.event.BoardStarUpdateEvent
import com.alibaba.android.arouter.launcher.ARouter
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_MEMBER_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_THEME_UPDATE
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SearchBoardListFragment : ListFragment<SearchKanbanAdapter>() {

    companion object {

        @JvmStatic
        fun newInstance(): SearchBoardListFragment {
            val args = Bundle()
            val fragment = SearchBoardListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * 看板实体数据
     */
    private val facade: BoardListFacade by lazy {
        // Built on first access from mLander.tag, the same value the adapter receives in
        // createAdapter.
        BoardListFacade(mLander.tag)
    }

    /**
     * Landscape uses 12dp spacing in both directions, while portrait widens the horizontal gap to
     * 16dp and keeps 12dp vertically.
     */
    private fun createItemDecoration(): RecyclerView.ItemDecoration {
        return if (DeviceUtils.isLandscape(_mActivity)) {
            RecyclerViewDivider.grid().apply {
                setWidth(dpToPx(12f))
                setHeight(dpToPx(12f))
            }.build()
        } else {
            RecyclerViewDivider.grid().apply {
                setWidth(dpToPx(16f))
                setHeight(dpToPx(12f))
            }.build()
        }
    }

    fun createEmptyView(): View {
        // Inflated against recyclerViewParent without attaching, so the adapter decides where it
        // is placed; the icon is hidden so only the text line shows.
        return layoutInflater.inflate(R.layout.empty_content_view, recyclerViewParent, false).apply {
            val emptyView = this.findViewById<ImageView>(R.id.iv_empty_icon)
            emptyView.visibility = View.GONE
            this.findViewById<TextView>(R.id.tv_empty_text).text = "暂无匹配的看板"
        }
    }

    override fun lazyLoad() {
        // The subscription is handed to addDisposable as soon as it starts.
        facade.getBoardFlags().subscribe(object : BaseObserver<Pair<Boolean, Boolean>>() {
            override fun onSubscribe(d: Disposable) {
                addDisposable(d)
            }

            override fun onNext(t: Pair<Boolean, Boolean>) {
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBoardStarUpdateEvent(event: BoardStarUpdateEvent) {
        // A probe carrying only the id is used for the lookup, so a card is found only if BoardDTO
        // equality matches on that id; a board that is not among the current results is ignored.
        val boardDTO = BoardDTO()
        boardDTO.id = event.boardId

        val indexOf = adapter.data.indexOf(boardDTO)
        if (indexOf != -1) {
            adapter.getItem(indexOf).isStar = event.isStar
            adapter.notifyItemChanged(indexOf)
        }
    }

    // 改变屏幕方向时
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Only the landscape branch rebuilds the layout here: the span count comes from pair.first
        // and the end padding from pair.second as raw pixels, while the other sides use dp; the
        // full notify rebinds the cards for the new span.
        val recyclerView = adapter.recyclerView
        if (DeviceUtils.isLandscape(_mActivity)) {
            //横屏
            val pair = CardLayoutHelper.getCompactCardLayout(_mActivity)
            val end = pair.second
            recyclerView.setPadding(dpToPx(20f), dpToPx(16f), end, dpToPx(20f))
            recyclerView.layoutManager = GridLayoutManager(_mActivity, pair.first)
            adapter.notifyDataSetChanged()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveBoardMemberUpdateEvent(event: BoardSyncState) {
        // Other commands carried by BoardSyncState are ignored, and the card is removed only when
        // the event's account equals mLander.tag or isLoaded is set.
        if (event.index == CMD_KANBAN_MEMBER_DELETE) {
            if (event.accountId == mLander.tag || event.isLoaded) {
                val b = BoardDTO()
                b.id = event.boardId
                removeBoard(b)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveBoardUpdateEvent(event: BoardEvent) {
        // Deletion drops the card, while theme and name updates copy only that one field onto the
        // listed item and redraw its row, leaving its other fields as they were.
        if (event.index == CMD_KANBAN_DELETE) {
            removeBoard(event.boardDTO)
        } else if (event.index == CMD_KANBAN_THEME_UPDATE) {
            val indexOf = adapter.data.indexOf(event.boardDTO)
            if (indexOf != -1) {
                adapter.getItem(indexOf).themeColor = event.boardDTO.themeColor
                adapter.notifyItemChanged(indexOf)
            }
        } else if (event.index == CMD_KANBAN_NAME_UPDATE) {
            val indexOf = adapter.data.indexOf(event.boardDTO)
            if (indexOf != -1) {
                adapter.getItem(indexOf).name = event.boardDTO.name
                adapter.notifyItemChanged(indexOf)
            }
        }
    }

    override fun setupRecyclerView(recyclerView: RecyclerView?) {
        recyclerView?.let {
            // This check stops repeated setup calls from stacking a second divider on top of the
            // first.
            if (it.itemDecorationCount == 0) {
                it.addItemDecoration(createItemDecoration())
            }
            it.setHasFixedSize(true)
            // With clipToPadding off, cards scroll through the padding instead of being cut off at
            // its edge.
            it.clipToPadding = false
            val manager = when {
                DeviceUtils.isLandscape(_mActivity) -> {
                    //横屏
                    val pair = CardLayoutHelper.getCompactCardLayout(_mActivity)
                    val end = pair.second
                    it.setPadding(dpToPx(20f), dpToPx(16f), end, dpToPx(20f))
                    GridLayoutManager(_mActivity, pair.first)
                }
                else -> {
                    //竖屏
                    val paddingVertical = dpToPx(16f)
                    val paddingHorizontal = dpToPx(20f)
                    it.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
                    GridLayoutManager(_mActivity, 2)
                }
            }
            it.layoutManager = manager
        }
    }

    override fun createAdapter(): SearchKanbanAdapter {
        return SearchKanbanAdapter(mLander.tag).apply {
            setOnItemClickListener { _, _, position ->
                if (ClickGuard.isClickAllowed()) {
                    // The item is read from the fragment's adapter at the tapped position.
                    val item = this@SearchBoardListFragment.adapter.getItem(position)
                    if (item != null) {
                        ARouter.getInstance()
                            .build("/board/detail/board/index")
                            .withString(
                                ThemeColors.ExtraKeys.boardId,
                                item.id
                            )
                            .withInt(
                                ThemeColors.ExtraKeys.boardThemeColor,
                                item.themeColor
                            )
                            .withTransition(R.anim.activity_bottom_enter, R.anim.activity_no_anim)
                            .navigation(_mActivity)
                        // Tracking runs only after navigation has been started and reports the
                        // tapped position.
                        ServiceRouter.getService(CommonTrackService::class.java)
                            .trackKanbanSearch("看板", position)
                    }
                }
            }
        }
    }

    override fun shouldRegisterEventBus(): Boolean {
        return true
    }

    fun updateBoards(allBoards: MutableList<BoardDTO>) {
        // An empty result clears the list and installs a fresh empty view; for example, an empty
        // search shows the message text, while three boards simply replace the list.
        if (allBoards.isEmpty()) {
            adapter.setList(null)
            adapter.setEmptyView(createEmptyView())
        } else {
            adapter.setList(allBoards)
        }
    }

    private fun removeBoard(b: BoardDTO) {
        // This lookup relies on BoardDTO equality, as the event handlers do.
        val indexOf = adapter.data.indexOf(b)
        if (indexOf != -1) {
            adapter.removeAt(indexOf)
        }
        // This check runs even when nothing was removed, so an already empty list also receives a
        // new empty view.
        if (adapter.data.isEmpty()) {
            adapter.setEmptyView(createEmptyView())
        }
    }
}
