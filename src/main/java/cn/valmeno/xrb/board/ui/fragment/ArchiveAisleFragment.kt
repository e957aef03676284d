/*
 * Shows the archived aisles of one board as a vertical list and keeps that list in step with live
 * updates. Data arrives from the facade's LiveData in lazyLoad. EventBus events on the main thread
 * then add, remove or re-render rows without reloading. A child click on a row opens a
 * restore/delete menu, and deletion is guarded by the facade's edit permission and a confirm
 * popup. Arguments from newInstance must be parsed before the lazy facade is first touched,
 * because the facade reads boardId and themeColor when it is built.
 */
package cn.valmeno.xrb.board.ui.fragment

import android.os.Bundle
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
import cn.valmeno.xrb.base.ui.widget.decoration.LinearSpacingItemDecoration
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper
import cn.valmeno.xrb.base.ui.widget.dialog.TwoBtnConfirmPopupView
import cn.valmeno.xrb.board.sdk.event.AisleEvent
import cn.valmeno.xrb.board.sdk.event.BoardEvent
import cn.valmeno.xrb.board.sdk.model.AisleDTO
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.adapter.ArchiveAisleAdapter
import cn.valmeno.xrb.board.ui.facade.ArchiveFacade
import cn.valmeno.xrb.board.ui.helper.MemberRoleResolver
import cn.valmeno.xrb.board.ui.helper.showRestoreMenu
import com.lxj.xpopup.XPopup
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_MEMBER_ROLE_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_AISLE_ARCHIVED_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_AISLE_DELETE
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * <p>
 *  显示已归档的列表
 * </p>
 */
class ArchiveAisleFragment : ListFragment<ArchiveAisleAdapter>() {

    /**
     * Filled only by parseArguments, so reading it earlier, directly or through facade, throws.
     */
    private lateinit var boardId: String
    private var themeColor = 0
    /**
     * Lazy, so it is built on first use and captures mLander.tag, boardId and themeColor as they
     * are at that moment.
     */
    private val facade: ArchiveFacade by lazy {
        ArchiveFacade(mLander.tag, boardId, themeColor)
    }

    /**
     * Each emission is bound to this fragment's lifecycle; a null or empty emission only installs
     * the empty view and does not call setList.
     */
    override fun lazyLoad() {
        facade.getArchiveAisles().observe(this, Observer {
            adapter.role = facade.boardMemberName
            if (it.isNullOrEmpty()) {
                adapter.setEmptyView(createEmptyView())
            } else {
                adapter.setList(it)
            }
        })
    }

    fun createEmptyView(): View {
        // Not attached (false), so the parent only supplies layout params; the icon is hidden so
        // only the text shows.
        return layoutInflater.inflate(
            R.layout.empty_content_view,
            recyclerViewParent.parent as ViewGroup,
            false
        ).apply {
            findViewById<ImageView>(R.id.iv_empty_icon).visibility = View.GONE
            findViewById<TextView>(R.id.tv_empty_text).text = "暂无归档的列表"
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAisleUpdate(aisleEvent: AisleEvent) {
        // Events for other boards are dropped; TextUtils.equals also treats two nulls as equal.
        if (!TextUtils.equals(aisleEvent.aisleDTO.boardId, facade.boardId)) {
            return
        }
        when (aisleEvent.index) {
            CMD_KB_AISLE_ARCHIVED_UPDATE -> {
                aisleEvent.aisleDTO.let { aisle ->
                    if (aisle.isArchived) {
                        adapter.addData(aisle)
                    } else {
                        // indexOf relies on AisleDTO equality and returns -1 (equal to
                        // NO_POSITION) when absent, so unknown aisles are ignored.
                        val index = adapter.data.indexOf(aisle)
                        if (index != RecyclerView.NO_POSITION) {
                            adapter.removeAt(index)
                            // Removing the last row would leave a blank list, so the empty view is
                            // shown again.
                            if (adapter.data.isEmpty()) {
                                adapter.setEmptyView(createEmptyView())
                            }
                        }
                    }
                }

            }
            CMD_KB_AISLE_DELETE -> {
                val aisle = aisleEvent.aisleDTO
                // Same removal path as an un-archive: skip if not present, empty view after the
                // last row.
                val index = adapter.data.indexOf(aisle)
                if (index != RecyclerView.NO_POSITION) {
                    adapter.removeAt(index)
                    if (adapter.data.isEmpty()) {
                        adapter.setEmptyView(createEmptyView())
                    }
                }
            }
            else -> {
            }
        }

    }

    /**
     * 看板更新时，刷新当前成员的角色
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveBoardUpdateEvent(boardDTOEvent: BoardEvent) {
        val boardDTO = boardDTOEvent.boardDTO
        val boardId = boardDTO.id
        if (!TextUtils.equals(boardId, this.boardId)) {
            return
        }
        when (boardDTOEvent.index) {
            CMD_KANBAN_MEMBER_ROLE_UPDATE -> {
                val oldRole = adapter.role
                // The role is recomputed from the event's board and the facade token, and rows are
                // rebound only when it differs, which avoids a full redraw on every event.
                val role = MemberRoleResolver.resolveMemberRole(boardDTO, facade.serviceToken)
                if (oldRole != role) {
                    adapter.role = role
                    adapter.notifyDataSetChanged()
                }
            }
            else -> {
            }
        }
    }

    override fun shouldRegisterEventBus(): Boolean {
        // Without this the @Subscribe handlers above would receive nothing.
        return true
    }

    override fun parseArguments(bundle: Bundle) {
        super.parseArguments(bundle)
        // Throws if the key is missing; newInstance always puts it.
        boardId = bundle.getString("boardId")!!
        themeColor = bundle.getInt("themeColor")
    }

    override fun createAdapter(): ArchiveAisleAdapter {
        return ArchiveAisleAdapter().apply {
            // Any child view click on a row opens the menu for that row's item.
            setOnItemChildClickListener { _, _, position -> // 显示操作弹窗
                showAisleOperations(adapter.getItem(position), position)
            }
        }
    }

    override fun setupRecyclerView(recyclerView: RecyclerView?) {
        recyclerView?.run {
            // Guards against stacking a second 12dp decoration when this runs again, which would
            // double the spacing.
            if (itemDecorationCount == 0) {
                addItemDecoration(
                    LinearSpacingItemDecoration.newBuilder().apply {
                        spacing(DensityUtils.dp2px(_mActivity, 12f))
                        orientation(LinearLayout.VERTICAL)
                        includeEdge(true)
                    }.build()
                )
            }
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(_mActivity)
        }
    }

    private fun showAisleOperations(aisle: AisleDTO, index: Int) {
        showRestoreMenu(_mActivity, {
            // 恢复列表
            facade.toggleAisleArchived(aisle)
        }, {
            // 删除列表
            if (facade.canEditBoard()) {
                showDeleteConfirmDialog(aisle)
            } else {
                ToastHelper.showWarning(_mActivity, "管理员已开启看板保护模式，不能删除列表及他人创建的卡片")
            }
        })
    }

    private fun showDeleteConfirmDialog(aisleDTO: AisleDTO) {
        // The popup opens after a 150 ms timer delivered on the main thread; the subscription is
        // handed to addDisposable.
        val desc = Observable.timer(150, TimeUnit.MILLISECONDS)
            .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe {
                TwoBtnConfirmPopupView(_mActivity).apply {
                    setTitle("删除列表")
                    setContent("确定删除此列表吗？列表中的卡片将一起被删除，且不可被恢复")
                    setThemeColor(facade.source)
                    setConfirmListener {
                        val id = aisleDTO.id
                        val name = aisleDTO.name
                        // The facade is called only when both id and name are non-empty.
                        if (!id.isNullOrEmpty() && !name.isNullOrEmpty()) {
                            facade.renameAisle(id, name)
                        }
                    }
                    XPopup.Builder(_mActivity)
                        .asCustom(this)
                    show()
                }
            }
        addDisposable(desc)
    }

    companion object {

        @JvmStatic
        fun newInstance(boardId: String, themeColor: Int): ArchiveAisleFragment {
            return ArchiveAisleFragment().apply {
                // Keys must match those read in parseArguments.
                arguments = Bundle().apply {
                    putString("boardId", boardId)
                    putInt("themeColor", themeColor)
                }
            }
        }

    }

}
