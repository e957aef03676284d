/*
 * Shows card search results as a tappable list and keeps the shown cards in step with attachment
 * and cover changes arriving over the event bus. Results come in only through updateList, and the
 * adapter renders them. Tapping a row opens the card detail screen, and tapping a cover opens it
 * in the viewer through ViewerHelper, which shares SearchFacade's service token. The layout
 * depends on device type: tablets get a staggered grid sized to the screen width and phones get a
 * padded linear list. The grid is recomputed on configuration changes.
 */
package cn.valmeno.xrb.board.ui.fragment.search

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.helper.preview.ImagePreviewHelper
import cn.valmeno.xrb.base.ui.widget.click.ClickGuard
import cn.valmeno.xrb.base.ui.widget.decoration.LinearSpacingItemDecoration
import cn.valmeno.xrb.base.ui.widget.decoration.v2.RecyclerViewDivider
import cn.valmeno.xrb.board.sdk.ThemeColors
import cn.valmeno.xrb.board.sdk.event.AttachmentEvent
import cn.valmeno.xrb.board.sdk.event.CardEvent
import cn.valmeno.xrb.board.sdk.model.AttachmentDTO
import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO
import cn.valmeno.xrb.board.service.helper.GridLayoutCalculator
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.adapter.SearchCardAdapter
import cn.valmeno.xrb.board.ui.facade.SearchFacade
import cn.valmeno.xrb.board.ui.fragment.ListFragment
import cn.valmeno.xrb.board.ui.helper.preview.ViewerHelper
import cn.valmeno.xrb.ma.sdk.CommonTrackService

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ATTACHMENT_ADD
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ATTACHMENT_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ATTACHMENT_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_COVER_UPDATE

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Search result list of ComplexCardDTO rows; the adapter, lander, dpToPx and recyclerViewParent
 * come from ListFragment.
 */
class SearchCardListFragment : ListFragment<SearchCardAdapter>() {

    companion object {
        @JvmStatic
        fun newInstance(): SearchCardListFragment {
            val args = Bundle()
            val fragment = SearchCardListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Built on first use from lander.tag; viewerHelper reads its serviceToken, so touching
     * viewerHelper also creates this facade.
     */
    private val facade: SearchFacade by lazy {
        SearchFacade(lander.tag)
    }

    private val viewerHelper: ViewerHelper by lazy {
        ViewerHelper(_mActivity, facade.serviceToken)
    }

    override fun createAdapter(): SearchCardAdapter {
        // The same calculator value is applied again through setMaxAvatarCount in
        // onConfigurationChanged, so both must stay in step.
        val g = GridLayoutCalculator.getRowCount(_mActivity)
        val adapter = SearchCardAdapter(lander.tag, g)
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The click guard gates both the navigation and the tracking call, so a rejected
                // rapid tap does neither.
                if (ClickGuard.isClickAllowed()) {
                    val dto = this@SearchCardListFragment.adapter.getItem(position)
                    // Passes board id, theme colour and card id to the detail route, with a
                    // bottom-enter transition.
                    com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/card/detail/index")
                        .withString(ThemeColors.ExtraKeys.boardId, dto.boardId)
                        .withInt(ThemeColors.ExtraKeys.boardThemeColor, dto.themeColor)
                        .withString("cardId", dto.id)
                        .withTransition(R.anim.activity_bottom_enter, R.anim.activity_no_anim)
                        .navigation(_mActivity)
                    // Records the search click with a fixed category label and the row position.
                    ServiceRouter.getService(CommonTrackService::class.java)
                        .trackKanbanSearch(
                            "卡片",
                            position,
                        )
                }
            }

        })
        adapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int,
            ) {
                // Only the cover image child is handled, and cards without a cover DTO ignore the
                // tap.
                if (view.id == R.id.iv_card_cover) {
                    val dto = this@SearchCardListFragment.adapter.getItem(position)
                    val coverAttachmentDTO = dto.coverAttachmentDTO
                    if (coverAttachmentDTO != null) {
                        // Opens the viewer on a one-item list starting at index 0; a null board id
                        // resolves as an empty string.
                        viewerHelper.show2(
                            childFragmentManager,
                            listOf(coverAttachmentDTO),
                            0,
                            coverAttachmentDTO.attachmentId,
                            facade.resolveBoardName(dto.boardId.orEmpty())
                        ).show()
                    }
                }
            }
        })
        return adapter
    }

    /**
     * Returns the span count and the right padding that fit the grid into the screen width.
     */
    private fun computeGridLayout(): Pair<Int, Int> {
        // Integer maths; example at one pixel per dp: width 890 gives (890-40)/277 = 3 spans, used
        // 3*277+2*12+40 = 895 > 890, so 2 spans, used 606, right padding 890-606+20 = 304.
        val screenWidth = DensityUtils.getScreenWidth(_mActivity)
        val spaceWidth = dpToPx(40.0f)
        val itemWidth = dpToPx(277.0f)
        var itemCount = (screenWidth - spaceWidth) / itemWidth
        var usedWidth = itemCount * itemWidth + (itemCount - 1) * dpToPx(12.0f) + spaceWidth
        // One step down is enough, since the division already ignored the 12 dp gaps and removing
        // one item frees more than the gaps it added.
        if (usedWidth > screenWidth) {
            itemCount -= 1
            usedWidth = itemCount * itemWidth + (itemCount - 1) * dpToPx(12.0f) + spaceWidth
        }
        val padding = DensityUtils.getScreenWidth(_mActivity) - usedWidth + dpToPx(20.0f)
        return Pair(itemCount, padding)
    }

    private fun createItemDecoration(): RecyclerView.ItemDecoration {
        return if (DeviceUtils.isTablet(_mActivity)) {
            RecyclerViewDivider.staggeredGrid()
                .spacing(dpToPx(12.0f))
                .build()
        } else {
            LinearSpacingItemDecoration.newBuilder()
                .spacing(dpToPx(12.0f))
                .orientation(1)
                .includeEdge(false)
                .build()
        }
    }

    override fun setupRecyclerView(view: RecyclerView?) {
        if (view == null) return
        // setupRecyclerView can run more than once, and this guard keeps decorations from
        // stacking; the decoration chosen first stays in place.
        if (view.itemDecorationCount == 0) {
            view.addItemDecoration(createItemDecoration())
        }
        if (DeviceUtils.isTablet(_mActivity)) {
            val (spanCount, padding) = computeGridLayout()
            // The right padding absorbs leftover width from computeGridLayout, while the other
            // sides stay at 20 dp.
            view.setPadding(dpToPx(20.0f), dpToPx(20.0f), padding, dpToPx(20.0f))
            view.layoutManager = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
        } else {
            view.setPadding(dpToPx(49.0f), dpToPx(16.0f), dpToPx(49.0f), dpToPx(16.0f))
            view.layoutManager = LinearLayoutManager(_mActivity)
        }
        view.setHasFixedSize(true)
        // With clipping off, rows scroll through the padding instead of being cut at its edge.
        view.setClipToPadding(false)
    }

    /**
     * Loads nothing; the list is filled only through updateList.
     */
    override fun lazyLoad() {
    }

    /**
     * Reuses the shared empty layout with its icon hidden and a fixed message.
     */
    fun createEmptyView(): View {
        val view = layoutInflater.inflate(R.layout.empty_content_view, recyclerViewParent, false)
        val ivEmptyIcon = view.findViewById<ImageView>(R.id.iv_empty_icon)
        ivEmptyIcon.visibility = View.GONE
        val tvEmptyText = view.findViewById<TextView>(R.id.tv_empty_text)
        tvEmptyText.text = "暂无匹配的卡片"
        return view
    }

    fun updateList(list: MutableList<ComplexCardDTO>?) {
        adapter.setList(list)
        // A fresh empty view is installed only for null or empty results.
        if (list.isNullOrEmpty()) {
            adapter.setEmptyView(createEmptyView())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results so flows the viewer started from this fragment can finish.
        viewerHelper.onActivityResult(requestCode, resultCode, data)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val recyclerView = adapter.recyclerView
        // Only tablets rebuild the grid; phones keep their linear manager and padding.
        if (DeviceUtils.isTablet(_mActivity)) {
            val (spanCount, padding) = computeGridLayout()
            recyclerView.setPadding(dpToPx(20.0f), dpToPx(20.0f), padding, dpToPx(20.0f))
            recyclerView.layoutManager = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
        }
        adapter.setMaxAvatarCount(
            GridLayoutCalculator.getRowCount(_mActivity)
        )
        // Rebinds every row so the new avatar limit takes effect.
        adapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops viewer work and releases the preview cache under its "page_main" key when the
        // fragment is destroyed.
        viewerHelper.cancelJobs()
        ImagePreviewHelper.release("page_main")
    }

    /**
     * Runs on the main thread, so the adapter data can be changed and refreshed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveCardFileUpdateEvent(event: AttachmentEvent) {
        // Events for cards not in the current results are dropped.
        val index = adapter.data.indexOfFirst { dto -> dto.id == event.cardId }
        if (index == -1) return
        val mo = adapter.getItem(index)
        // The list is copied into a mutable one stored back on the card, so later changes persist on it.
        // Because of this, the `!!` uses below always see a non-null list.
        val attachments = (mo.attachments ?: emptyList()).toMutableList().also { mo.attachments = it }
        val attachmentId = event.attachmentDTO.attachmentId
        // 2214: attachment added, 2215: attachment deleted, 2219: attachment renamed
        if (event.index == CMD_KB_CARD_ATTACHMENT_ADD) {
            // An add event is ignored when the attachment id is already listed, so a repeated
            // event causes no duplicate or refresh.
            if (attachments.indexOf(attachmentId) == -1) {
                attachments.add(attachmentId)
                adapter.notifyItemChanged(index)
            }
        } else if (event.index == CMD_KB_CARD_ATTACHMENT_DELETE) {
            val idx = mo.attachments!!.indexOf(attachmentId)
            if (idx == -1) return
            // Deleting the cover attachment also clears the cover id to an empty string and drops
            // its DTO, so the row stops showing it.
            if (attachmentId == mo.coverId) {
                mo.coverId = ""
                mo.coverAttachmentDTO = null
            }
            attachments.removeAt(idx)
            adapter.notifyItemChanged(index)
            QtLog.logWarn("KBCardAttachmentDeleteMO:index:$index,cardDTO:$mo")
        } else if (event.index == CMD_KB_CARD_ATTACHMENT_NAME_UPDATE) {
            // A rename only changes the cached cover DTO's name when the renamed attachment is the
            // cover.
            if (attachments.isEmpty()) return
            if (attachments.indexOf(attachmentId) == -1) return
            val coverAttachmentDTO = mo.coverAttachmentDTO
            if (coverAttachmentDTO?.attachmentId == attachmentId) {
                coverAttachmentDTO?.name = event.attachmentDTO.name
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveCardUpdateEvent(event: CardEvent) {
        // Reacts only to cover updates whose cover id differs from the one already on the row.
        val index = adapter.data.indexOfFirst { dto -> dto.id == event.cardDTO.id }
        if (index == -1) return
        val item: ComplexCardDTO = adapter.getItem(index)
        if (event.index == CMD_KB_CARD_COVER_UPDATE && item.coverId != event.cardDTO.coverId) {
            val cardId = item.id ?: return
            val attachmentId = event.cardDTO.coverId
            if (attachmentId != null) {
                // The observer is tied to this fragment's lifecycle; each emission sets the cover
                // and refreshes the row at the index captured here.
                facade.getAttachment(cardId, attachmentId)
                    .observe(this, object : Observer<AttachmentDTO> {
                        override fun onChanged(it: AttachmentDTO?) {
                            item.coverId = attachmentId
                            // Copies board id and card name onto the fetched DTO, which the cover
                            // tap later passes to the viewer.
                            it?.boardId = item.boardId
                            it?.cardName = item.name
                            item.coverAttachmentDTO = it
                            adapter.notifyItemChanged(index)
                        }
                    })
            } else {
                // A null cover id in the event removes the cover directly, without a fetch.
                item.coverId = null
                item.coverAttachmentDTO = null
                adapter.notifyItemChanged(index)
            }
        }
    }


    override fun shouldRegisterEventBus(): Boolean {
        return true
    }

}
