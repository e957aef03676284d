/*
 * Shows the boards that sit in the trash as a grid of cards and lets the user permanently delete
 * or restore each one through a TrashKanbanFacade view model. Data arrives through loadData, which
 * asks the facade for a listing and observes its state and data, switching between the loading
 * indicator, the list, an empty view and a retry view. Event bus messages keep the list current
 * afterwards, and a network change other than UNAVAILABLE triggers a quiet reload. The grid's
 * columns, padding and spacing depend on whether the device is a tablet, and tablets apply them
 * again on configuration changes.
 */
package cn.valmeno.xrb.board.ui.fragment.group

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.service.bean.NetworkStateHolder
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.network.NetworkState
import cn.valmeno.xrb.base.service.service.EventBusService
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.widget.decoration.GridSpacingItemDecoration
import cn.valmeno.xrb.board.sdk.event.BoardEvent
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.adapter.group.BoardGroupListAdapter
import cn.valmeno.xrb.board.ui.facade.TrashKanbanFacade
import cn.valmeno.xrb.board.ui.fragment.ListFragment
import cn.valmeno.xrb.board.ui.helper.CardLayoutHelper
import cn.valmeno.xrb.board.ui.helper.showArchiveListDialog
import cn.valmeno.xrb.board.ui.helper.showPermanentDeleteMenu
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.qmuiteam.qmui.widget.QMUILoadingView
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_RESTORE
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_TRASH_DELETE
import kotlinx.coroutines.delay
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TrashKanbanFragment : ListFragment<BoardGroupListAdapter>() {

    companion object {
        /**
         * Attaches an empty argument Bundle, so the fragment has arguments set even though it
         * reads nothing from them.
         */
        fun newInstance() = TrashKanbanFragment().apply {
            arguments = Bundle()
        }
    }

    /**
     * Created on first use and scoped to this fragment; the factory gets the same mLander.tag that
     * the adapter receives, so both work on the same board context.
     */
    private val facade: TrashKanbanFacade by lazy {
        ViewModelProvider(this, TrashKanbanFacade.ViewModeFactory(mLander.tag))[TrashKanbanFacade::class.java]
    }


    private fun requireFacade() = this.facade

    /**
     * Assigned in initViews and read by loadData, so loading before initViews would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var loadingView: QMUILoadingView

    override fun parseArguments(arguments: Bundle?) {
        super.parseArguments(arguments)
        // Registration happens here and is undone in onDestroy, so events are received for the
        // fragment's whole life, not just while its view exists.
        ServiceRouter.getService(EventBusService::class.java).register(this)
    }

    override fun shouldRegisterEventBus(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_trash_recycler
    }

    override fun createAdapter(): BoardGroupListAdapter {
        return BoardGroupListAdapter(mLander.tag).apply {
            setOnItemChildClickListener(object : OnItemChildClickListener {
                override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    // Only the quick-operation icon on a card reacts; taps on other child views of
                    // the item are ignored.
                    if (view.id == R.id.iv_quick_opr) {
                        val board = adapter.getItem(position) as BoardDTO

                        // Delete goes straight to the facade, while restore first opens the
                        // archive list dialog and only restores when its callback fires. Neither
                        // path edits the adapter here; cards leave the list only when a restore or
                        // trash-delete event arrives.
                        showPermanentDeleteMenu(
                            _mActivity,
                            delete = {
                                requireFacade().deleteBoardPermanently(board)
                            },
                            restore = {

                                showArchiveListDialog(_mActivity, -1) {
                                    requireFacade().restoreBoard(board)
                                }

                            }
                        )

                    }
                }
            })
        }
    }


    override fun onResume() {
        super.onResume()
        QtLog.logError("TrashKanbanFragment:onResume")
    }

    override fun initViews(view: View) {
        super.initViews(view)
        loadingView = findView(R.id.cpb_loading)
    }

    /**
     * The first visible load shows the spinner, unlike the reload after a network change.
     */
    override fun lazyLoad() {
        loadData(true)
    }

    /**
     * Inflates a new view on each call because the adapter takes ownership of the empty view it is
     * given.
     */
    fun buildEmptyView(): View {
        val retEmptyView = layoutInflater.inflate(R.layout.empty_content_view, recyclerViewParent, false)
        retEmptyView.findViewById<ImageView>(R.id.iv_empty_icon).apply {
            visibility = View.VISIBLE
            setImageResource(R.drawable.icon_empty_board)
        }
        retEmptyView.findViewById<TextView>(R.id.tv_empty_text).text = "还没有回收的看板"
        return retEmptyView
    }

    private fun buildNetworkErrorView(): View {
        val retEmptyView = layoutInflater.inflate(R.layout.empty_content_view, recyclerViewParent, false)
        retEmptyView.findViewById<ImageView>(R.id.iv_empty_icon).apply {
            visibility = View.VISIBLE
            setImageResource(R.drawable.icon_empty_board)
        }
        retEmptyView.findViewById<TextView>(R.id.tv_empty_text).text = "网络链接异常，请检查网络"
        // The retry button reloads with the spinner visible.
        retEmptyView.findViewById<AppCompatButton>(R.id.btn_empty).apply {
            visibility = View.VISIBLE
            text = "刷新重试"
            setOnClickListener {
                loadData(true)
            }
        }
        return retEmptyView
    }

    /**
     * showPB only sets the spinner's starting state; the isLoaded and isError states hide it, and
     * any other state leaves it as it is. Each call fetches a new listing and attaches new
     * observers tied to this fragment's lifecycle.
     */
    private fun loadData(showPB: Boolean) {

        loadingView.isVisible = showPB

        val listing = requireFacade().syncTrashKanban()

        listing.state.observe(this) { state ->
            QtLog.logWarn("state:$state")
            when {
                state.isLoaded -> {
                    loadingView.isVisible = false
                }

                state.isError -> {
                    loadingView.isVisible = false
                    // The error view replaces the empty view; a later null or empty data emission
                    // switches it back to the plain empty view.
                    adapter.setEmptyView(buildNetworkErrorView())
                }
            }
        }
        listing.data.observe(this) { data ->
            if (data.isNullOrEmpty()) {
                adapter.setEmptyView(buildEmptyView())
            } else {
                adapter.setList(data)
            }
        }


    }


    /**
     * MAIN thread mode keeps all adapter changes on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveBoardUpdateEvent(event: BoardEvent) {
        when (event.index) {
            CMD_KANBAN_DELETE -> {
                // Only boards whose adminIds include the facade's serviceToken are added; the
                // lookup by id stops a repeated event from inserting the same board twice.
                if (event.boardDTO.adminIds.contains(requireFacade().serviceToken)) {
                    //原来就存在的不用再添加了
                    val position = adapter.data.indexOfFirst {
                        it.id == event.boardDTO.id
                    }
                    if (position == -1) {
                        // apply changes the event's own BoardDTO, so any other holder of that
                        // object also sees isStar cleared.
                        val boardDTO = event.boardDTO.apply {
                            isStar = false
                        }
                        // New trash entries go to the top of the list.
                        adapter.addData(0, boardDTO)
                    }

                }
            }

            CMD_KANBAN_RESTORE -> {
                // Matching here uses BoardDTO equality, while the delete branch compares only ids.
                val position = adapter.data.indexOf(event.boardDTO)
                if (position != -1) {
                    adapter.removeAt(position)
                }
            }

            CMD_KANBAN_TRASH_DELETE -> {
                val position = adapter.data.indexOf(event.boardDTO)
                if (position != -1) {
                    adapter.removeAt(position)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun systemStatusChange(state: NetworkStateHolder) {
        // UNAVAILABLE is ignored; for any other state the list reloads without the spinner after a
        // 300 ms delay, run through the facade's launch.
        if (state.state == NetworkState.UNAVAILABLE) {
            return
        }
        requireFacade().launch {
            delay(300)
            loadData(false)
        }
    }


    override fun setupRecyclerView(recyclerView: RecyclerView?) {
        recyclerView?.run {

            // Stops the decorations from stacking if setupRecyclerView runs more than once on the
            // same RecyclerView.
            if (itemDecorationCount == 0) {
                addItemDecoration(createItemDecoration())
            }


            setHasFixedSize(true)
            // With clipping off, cards can scroll into the padding area instead of being cut at
            // its edge.
            setClipToPadding(false)


            // Tablets take the span count and right padding from CardLayoutHelper, with 20dp left
            // and bottom and 16dp top. Phones use two columns with 20dp sides and 16dp top and
            // bottom.
            layoutManager = if (DeviceUtils.isTablet(_mActivity)) {

                val (spandCount, rightPadding) = CardLayoutHelper.getSmallCardLayout(_mActivity)

                val padding = dpToPx(20f)
                setPadding(padding, dpToPx(16f), rightPadding, padding)

                GridLayoutManager(_mActivity, spandCount)

            } else {
                val tb = dpToPx(16f)
                val lr = dpToPx(20f)
                setPadding(lr, tb, lr, tb)
                GridLayoutManager(_mActivity, 2)
            }
        }

    }


    /**
     * Tablets get 12dp spacing in both directions; phones get 12dp horizontal and 16dp vertical.
     */
    private fun createItemDecoration(): RecyclerView.ItemDecoration {
        return if (DeviceUtils.isTablet(_mActivity)) {
            GridSpacingItemDecoration.builder()
                .setHorizontalSpacing(dpToPx(12f))
                .setVerticalSpacing(dpToPx(12f))
                .build()
        } else {
            GridSpacingItemDecoration.builder()
                .setHorizontalSpacing(dpToPx(12f))
                .setVerticalSpacing(dpToPx(16f))
                .build()
        }
    }

    /**
     * Only tablets re-layout, and phones keep two columns. The cast works because
     * setupRecyclerView always installs a GridLayoutManager, and the decoration is not rebuilt
     * here.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        val recyclerView = adapter.recyclerView

        if (DeviceUtils.isTablet(_mActivity)) {

            val (spandCount, rightPadding) = CardLayoutHelper.getSmallCardLayout(_mActivity)

            val padding = dpToPx(20f)
            recyclerView.setPadding(padding, dpToPx(16f), rightPadding, padding)
            (recyclerView.layoutManager as GridLayoutManager).spanCount = spandCount

            // Rebinding every item makes the cards measure again against the new span count.
            adapter.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration made in parseArguments.
        ServiceRouter.getService(EventBusService::class.java).unregister(this)
    }


}
