/*
 * Shows one board's archived cards, loaded lazily from ArchiveFacade as LiveData, and lets the
 * user recover or delete a card, preview its cover, or open its detail page. parseArguments must
 * set boardId and themeColor before anything touches the lazy facade, because the facade is built
 * from them on first access. On tablets the list is a staggered grid whose span count and right
 * padding come from CardLayoutHelper and are reapplied on configuration changes; phones get a
 * padded vertical list. Main-thread EventBus subscribers keep the rows in step with role,
 * attachment, relation, archive, delete, cover and repeat-method events by locating the card in
 * adapter.data and patching it in place.
 */
package cn.valmeno.xrb.board.ui.fragment

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.base.ui.helper.preview.ImagePreviewHelper
import cn.valmeno.xrb.base.ui.widget.decoration.LinearSpacingItemDecoration
import cn.valmeno.xrb.base.ui.widget.decoration.v2.RecyclerViewDivider
import cn.valmeno.xrb.base.ui.widget.dialog.ToastHelper
import cn.valmeno.xrb.base.ui.widget.dialog.TwoBtnConfirmPopupView
import cn.valmeno.xrb.board.sdk.ThemeColors
import cn.valmeno.xrb.board.sdk.event.AttachmentEvent
import cn.valmeno.xrb.board.sdk.event.BoardEvent
import cn.valmeno.xrb.board.sdk.event.CardEvent
import cn.valmeno.xrb.board.sdk.event.CardRelationEvent
import cn.valmeno.xrb.board.sdk.model.AttachmentDTO
import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO
import cn.valmeno.xrb.board.service.helper.GridLayoutCalculator
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.adapter.ArchiveCardAdapter
import cn.valmeno.xrb.board.ui.facade.ArchiveFacade
import cn.valmeno.xrb.board.ui.helper.CardLayoutHelper
import cn.valmeno.xrb.board.ui.helper.MemberRoleResolver
import cn.valmeno.xrb.board.ui.helper.preview.ViewerHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.lxj.xpopup.XPopup
import im.valmeno.xrb.msg.mo.kanban.CMD_KANBAN_MEMBER_ROLE_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ARCHIVED_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ATTACHMENT_ADD
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ATTACHMENT_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ATTACHMENT_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_COVER_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_RELATION
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_REPEAT_METHOD_UPDATE
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 归档卡片页面
 */
class ArchiveCardFragment : ListFragment<ArchiveCardAdapter>() {

    /**
     * Delegates.notNull throws IllegalStateException if this is read before parseArguments assigns
     * it, and the facade reads it when first created.
     */
    private var themeColor: Int by Delegates.notNull()
    private lateinit var boardId: String
    /**
     * Created on first use, not at construction, so it sees the boardId and themeColor that
     * parseArguments has already set; touching it earlier fails on the unset lateinit boardId.
     */
    private val facade by lazy { ArchiveFacade(mLander.tag, boardId, themeColor) }
    /**
     * Reading serviceToken here forces the facade to be created too, so the same ordering rule
     * applies.
     */
    private val viewerHelper by lazy { ViewerHelper(_mActivity, facade.serviceToken) }

    override fun parseArguments(bundle: Bundle) {
        super.parseArguments(bundle)
        // The non-null assertion throws if the bundle has no boardId; newInstance always supplies
        // one.
        boardId = bundle.getString("boardId")!!
        // getInt falls back to 0 when the key is missing.
        themeColor = bundle.getInt("themeColor")
    }

    /**
     * 返回数据适配器<br></br>
     *
     * @return 返回数据适配器
     */
    override fun createAdapter(): ArchiveCardAdapter {
        // The adapter receives the default row count that GridLayoutCalculator derives from the
        // activity.
        val adapter = ArchiveCardAdapter(mLander.tag, GridLayoutCalculator.getDefaultRowCount(_mActivity))
        adapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val id = view.id
                // The row is read from the fragment's own adapter by position, not from the
                // baseAdapter parameter.
                val archivedCard = this@ArchiveCardFragment.adapter.getItem(position)
                if (id == R.id.btn_recover) {
                    // Only the facade call happens here; rows leave this list only through
                    // onReciveCardUpdateEvent when an archived-update event with isArchived false
                    // arrives.
                    facade.setCardArchived(archivedCard)
                } else if (id == R.id.btn_delete) {
                    showDeleteConfirm(archivedCard)
                } else if (id == R.id.iv_card_cover) {
                    // Cover taps do nothing when the card has no cover DTO. Otherwise the
                    // attachment is stamped with the board id and card name and shown as a
                    // one-item list that starts at index 0.
                    archivedCard.coverAttachmentDTO?.let {
                        viewerHelper.show2(childFragmentManager, listOf(it.apply {
                            this.boardId = facade.boardId
                            this.cardName = archivedCard.name
                        }), 0, it.attachmentId, facade.boardMemberName).show()
                    }
                }
            }

        })
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val cardDTO = this@ArchiveCardFragment.adapter.getItem(position)
                // Opens the card detail route with board id, theme color and card id, sets
                // isComeFromBoardDetail to true and uses the bottom-enter animation.
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/card/detail/index").withString(ThemeColors.ExtraKeys.boardId, cardDTO.boardId)
                        .withInt(ThemeColors.ExtraKeys.boardThemeColor, cardDTO.themeColor)
                        .withString("cardId", cardDTO.id)
                        .withBoolean("isComeFromBoardDetail", true)
                        .withTransition(R.anim.activity_bottom_enter, R.anim.activity_no_anim)
                        .navigation(_mActivity)
            }
        })
        return adapter
    }

    /**
     * 创建列表项之间间隙，默认为空白间隙 <br></br>
     *
     * @return 返回列表项之间间隙
     */
    private fun createItemDecoration(): RecyclerView.ItemDecoration =
            if (DeviceUtils.isTablet(_mActivity)) {
                // Tablets use 12dp spacing on the staggered grid. Phones use 12dp vertical spacing
                // without edge spacing, and the RecyclerView padding supplies the outer margins.
                RecyclerViewDivider.staggeredGrid().spacing(DensityUtils.dp2px(_mActivity, 12f)).build()
            } else {
                LinearSpacingItemDecoration.newBuilder()
                        .setSpacing(DensityUtils.dp2px(_mActivity, 12f))
                        .setOrientation(LinearLayoutManager.VERTICAL)
                        .setIncludeEdge(false)
                        .build()
            }

    /**
     * 初始化列表<br></br>
     * 设置列表类型、列表项间隙与内边距<br></br>
     *
     * @param recyclerView 需要初始化的列表
     */
    override fun setupRecyclerView(recyclerView: RecyclerView?) {
        recyclerView?.let {
            it.setHasFixedSize(true)
            it.clipToPadding = false
            // Adds the decoration only once, so calling setup again does not stack another 12dp of
            // spacing on top of the first.
            if (it.itemDecorationCount == 0) {
                it.addItemDecoration(createItemDecoration())
            }

            val layoutManager: RecyclerView.LayoutManager
            if (DeviceUtils.isTablet(_mActivity)) {
                // The pair holds the span count in first and the right padding in pixels in
                // second; both depend on the current screen.
                val cardSpanAndPadding = CardLayoutHelper.getCardSpanAndPadding(_mActivity)
                // Tablet padding is 20dp on the left and 16dp top and bottom, with the computed
                // value on the right.
                it.setPadding(dpToPx(20f), dpToPx(16f), cardSpanAndPadding.second, dpToPx(16f))
                layoutManager = StaggeredGridLayoutManager(cardSpanAndPadding.first, StaggeredGridLayoutManager.VERTICAL)
            } else {
                // Phones get a fixed 49dp on each side and 16dp top and bottom.
                it.setPadding(dpToPx(49f), dpToPx(16f), dpToPx(49f), dpToPx(16f))
                layoutManager = LinearLayoutManager(_mActivity)
            }
            it.layoutManager = layoutManager
        }

    }

    /**
     * 配置屏幕方向发生变化时处理逻辑
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val recyclerView = adapter.recyclerView
        // Phones need no update because their padding and linear layout do not depend on
        // orientation.
        if (DeviceUtils.isTablet(_mActivity)) {
            val cardSpanAndPadding = CardLayoutHelper.getCardSpanAndPadding(_mActivity)
            // Recomputes the same padding and span count that setupRecyclerView applies, so the
            // two must stay in agreement.
            recyclerView.setPadding(dpToPx(20f), dpToPx(16f), cardSpanAndPadding.second, dpToPx(16f))
            (recyclerView.layoutManager as StaggeredGridLayoutManager).spanCount = cardSpanAndPadding.first
            // Rebinds every row so the cards are laid out again for the new span count.
            adapter.notifyDataSetChanged()
        }

    }

    /**
     * 删除卡片弹窗<br></br>
     *
     * @param cardDTO 需删除的卡片
     */
    private fun showDeleteConfirm(cardDTO: ComplexCardDTO) {
        // A card with no creatorId is checked as an empty creator string.
        val canModifyCard: Boolean = facade.canModifyCard(cardDTO.creatorId ?: "")
        if (!canModifyCard) {
            ToastHelper.showWarning(_mActivity, "管理员已开启看板保护模式，不能删除列表及他人创建的卡片")
        } else {
            // The popup opens 150 ms later on the main thread; because the timer is registered
            // through addDisposable, disposing those subscriptions before it fires means no dialog
            // appears.
            addDisposable(io.reactivex.Observable.timer(150L, TimeUnit.MILLISECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe {
                        val twoBtnConfirmPopupView = TwoBtnConfirmPopupView(_mActivity)
                        twoBtnConfirmPopupView.setTitle("删除卡片")
                        twoBtnConfirmPopupView.setContent("确定删除此卡片吗？删除后将不可被恢复")
                        // The popup's theme color comes from facade.source.
                        twoBtnConfirmPopupView.setThemeColor(facade.source)
                        twoBtnConfirmPopupView.setConfirmListener {
                            // Deletion runs only on confirm; the row is removed later, when a
                            // CMD_KB_CARD_DELETE event for this card reaches
                            // onReciveCardUpdateEvent.
                            facade.deleteCard(cardDTO)
                        }
                        XPopup.Builder(_mActivity).asCustom(twoBtnConfirmPopupView)
                        twoBtnConfirmPopupView.show()
                    })
        }
    }

    /**
     * 创建列表为空时显示的视图
     *
     * @return 空列表视图
     */
    fun createEmptyView(): View =
            layoutInflater.inflate(R.layout.empty_content_view, recyclerViewParent as ViewGroup, false).apply {
                // The empty-state icon is hidden so that only the text is shown.
                findViewById<ImageView>(R.id.iv_empty_icon).visibility = View.GONE
                findViewById<TextView>(R.id.tv_empty_text).text = "暂无归档的卡片"
            }

    override fun lazyLoad() {
        // The observer is bound to the fragment's lifecycle, and each emission refreshes the
        // adapter's role before any rows are set.
        facade.getArchiveCards().observe(this, Observer {
            adapter.role = facade.boardMemberName
            // The expression is true both for a null list (null != false) and for an empty one,
            // and both cases show the empty view instead of calling setList.
            if (it?.isEmpty() != false) {
                adapter.setEmptyView(createEmptyView())
            } else {
                adapter.setList(it)
            }
        })
    }

    override fun shouldRegisterEventBus(): Boolean = true

    /**
     * 页面回调监听，交由预览助手处理<br></br>
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        回传
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from screens opened by the viewer are handed back to viewerHelper.
        viewerHelper.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the viewer's pending work and releases the image preview state stored under the
        // "page_main" key.
        viewerHelper.cancelJobs()
        ImagePreviewHelper.release("page_main")
    }

    companion object {

        @JvmStatic
        fun newInstance(boardId: String, themeColor: Int): ArchiveCardFragment =
                ArchiveCardFragment().apply {
                    // Writes exactly the two keys that parseArguments reads back.
                    val args = Bundle()
                    args.putString("boardId", boardId)
                    args.putInt("themeColor", themeColor)
                    arguments = args
                }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveBoardUpdateEvent(event: BoardEvent) {
        // Events for other boards are ignored, and only member-role updates matter here.
        if (TextUtils.equals(event.boardDTO.id, boardId)) {
            if (event.index == CMD_KANBAN_MEMBER_ROLE_UPDATE) {
                val oldRole = adapter.role
                // The role is resolved from the event's board and the service token; the list is
                // rebound only when the role differs from the one it already holds.
                val role = MemberRoleResolver.resolveMemberRole(event.boardDTO, facade.serviceToken)
                if (oldRole != role) {
                    adapter.role = role
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * 卡片附件更新事件监听<br></br>
     *
     * @param event 更新事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveCardFileUpdateEvent(event: AttachmentEvent) {
        // Linear scan: when the loop breaks, position is the index of the first card whose id
        // matches the event's cardId.
        var position = 0
        var found = false
        for (cardDTO in adapter.data) {
            if (cardDTO.id == event.cardId) {
                found = true
                break
            }
            position++
        }
        if (!found) {
            return
        }
        // Refreshes the role from the facade before the row is rebound.
        adapter.role = facade.boardMemberName
        val archivedCard = adapter.getItem(position)
        // Copies the attachment ids into a mutable list and stores that list back on the card, so
        // later edits change the card itself; a null list becomes a new empty list.
        var attachments: MutableList<String>? = archivedCard.attachments?.toMutableList()?.also { archivedCard.attachments = it }
        if (null == attachments) {
            attachments = ArrayList()
            archivedCard.attachments = attachments
        }
        val fileId = event.attachmentDTO.attachmentId
        if (event.index == CMD_KB_CARD_ATTACHMENT_ADD) {
            // 新增附件
            if (attachments.indexOf(fileId) == -1) {
                attachments.add(fileId)
                adapter.notifyItemChanged(position)
            }
        } else if (event.index == CMD_KB_CARD_ATTACHMENT_DELETE) {
            // 移除附件，若为封面则一并清除
            val index = attachments.indexOf(fileId)
            if (index != -1) {
                // Deleting the file that is the current cover clears both coverId (to an empty
                // string) and the cover DTO.
                if (fileId == archivedCard.coverId) {
                    archivedCard.coverId = ""
                    archivedCard.coverAttachmentDTO = null
                }
                attachments.removeAt(index)
                adapter.notifyItemChanged(position)
            }
        } else if (event.index == CMD_KB_CARD_ATTACHMENT_NAME_UPDATE) {
            // 附件重命名，同步封面名称
            if (!attachments.isEmpty() && attachments.indexOf(fileId) != -1
                    && fileId == archivedCard.coverAttachmentDTO?.attachmentId) {
                archivedCard.coverAttachmentDTO?.name = event.attachmentDTO.name
            }
        }
    }

    /**
     * 卡片关联更新事件监听<br></br>
     *
     * @param event 更新事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveCardRelationUpdateEvent(event: CardRelationEvent) {
        // The event's kanbanId must match this fragment's board.
        if (event.kanbanId != facade.boardId) {
            return
        }

        var position = 0
        var found = false
        for (cardDTO in adapter.data) {
            if ((cardDTO.boardId == event.kanbanId)) {
                // A row matches only when board, aisle and card id all agree; found is reset on
                // every same-board row that is not a match.
                found = (cardDTO.aisleId == event.aisleId && cardDTO.id == event.cardId)
                if (found) {
                    break
                }
            }
            position++
        }
        if (!found) {
            return
        }
        val cardDTO = adapter.getItem(position)
        // Relations are copied into a new list and written back. CMD_KB_CARD_RELATION adds the id,
        // and any other index removes its first occurrence.
        val relations = cardDTO.relations.toMutableList()
        if (event.index == CMD_KB_CARD_RELATION) {
            relations.add(event.cardRelationDTO.relationId)
        } else {
            relations.remove(event.cardRelationDTO.relationId)
        }
        cardDTO.relations = relations
        adapter.notifyItemChanged(position)
    }

    /**
     * 卡片更新事件监听<br></br>
     *
     * @param event 更新事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReciveCardUpdateEvent(event: CardEvent) {
        val newCard = event.cardDTO
        if (newCard.boardId != facade.boardId) {
            return
        }
        val code = event.index
        // Refreshes the role so that rebound rows use the current permissions.
        adapter.role = facade.boardMemberName
        if (code == CMD_KB_CARD_ARCHIVED_UPDATE) {
            if (newCard.isArchived) {
                val complexCardDTO = facade.toComplexCard(newCard)
                // The non-null assertion throws if toComplexCard returns null.
                adapter.addData(complexCardDTO!!)
            } else {
                //删除已经被恢复的卡片
                val removeCard = ComplexCardDTO()
                // The probe carries only id and boardId, so indexOf finds a row only if
                // ComplexCardDTO's equals matches on those fields.
                removeCard.id = newCard.id
                removeCard.boardId = newCard.boardId
                val index = adapter.data.indexOf(removeCard)
                if (index != -1) {
                    adapter.removeAt(index)
                    if (adapter.data.isEmpty()) {
                        // After the last row is removed, the empty view takes its place.
                        adapter.setEmptyView(createEmptyView())
                    }
                }
            }
        } else if (code == CMD_KB_CARD_DELETE) {
            //移除已删除的卡片
            val iterator = adapter.data.iterator()
            // Same id-and-board scan as the cover and repeat-method branches; position is valid
            // only when found is true.
            var position = 0
            var found = false
            while (iterator.hasNext()) {
                val card = iterator.next()
                if (card.id == newCard.id && card.boardId == newCard.boardId) {
                    found = true
                    break
                }
                position++
            }

            if (found) {
                adapter.removeAt(position)
                if (adapter.data.isEmpty()) {
                    adapter.setEmptyView(createEmptyView())
                }
            }
        } else if (code == CMD_KB_CARD_COVER_UPDATE) {
            //更新卡片封面
            val iterator = adapter.data.iterator()
            var position = 0
            var found = false
            while (iterator.hasNext()) {
                val card = iterator.next()
                if (card.id == newCard.id && card.boardId == newCard.boardId) {
                    found = true
                    break
                }
                position++
            }

            if (!found) {
                return
            }
            val archivedCardDTO = adapter.getItem(position)
            val coverId = archivedCardDTO.coverId
            // Nothing happens when the cover is unchanged. For example, when the row holds cover
            // "a" and the event carries "b", attachment "b" is requested and CoverObserver applies
            // it.
            if (coverId != event.cardDTO.coverId) {
                val cardId = archivedCardDTO.id
                // Rows without an id are skipped.
                if (cardId != null) {
                    val coverCardId = event.cardDTO.coverId
                    if (coverCardId != null) {
                        facade.getAttachment(cardId, coverCardId)
                                .observe(this, CoverObserver(coverCardId, this, cardId, archivedCardDTO, position))
                    } else {
                        // A null cover in the event clears the cover at once, with no fetch.
                        archivedCardDTO.coverId = null
                        archivedCardDTO.coverAttachmentDTO = null
                        adapter.notifyItemChanged(position)
                    }
                }
            }
        } else if (code == CMD_KB_CARD_REPEAT_METHOD_UPDATE) {
            //更新卡片周期
            val iterator = adapter.data.iterator()
            var position = 0
            var found = false
            while (iterator.hasNext()) {
                val card = iterator.next()
                if (card.id == newCard.id && card.boardId == newCard.boardId) {
                    found = true
                    break
                }
                position++
            }

            if (!found) {
                return
            }
            val itemCardDTO = adapter.getItem(position)
            // Only repeatMethod is copied from the event card; every other field keeps its
            // archived value.
            itemCardDTO.repeatMethod = newCard.repeatMethod
            adapter.notifyItemChanged(position)
        }
    }

    /**
     * 封面附件加载后更新卡片封面
     */
    private class CoverObserver(
            private val coverId: String,
            private val fragment: ArchiveCardFragment,
            cardId: String,
            private val item: ComplexCardDTO,
            private val position: Int
    ) : Observer<AttachmentDTO?> {

        /**
         * On every emission it sets coverId, stamps the attachment (which may be null) with the
         * board id and card name, and rebinds the row at the position captured when the request
         * was made.
         */
        override fun onChanged(attachment: AttachmentDTO?) {
            item.coverId = coverId
            item.coverAttachmentDTO = attachment?.apply {
                this.boardId = item.boardId
                this.cardName = item.name
            }
            fragment.adapter.notifyItemChanged(position)
        }
    }
}
