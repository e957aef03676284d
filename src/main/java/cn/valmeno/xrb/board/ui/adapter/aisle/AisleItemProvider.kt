/*
 * Binds one board aisle (swimlane) inside a multi-type list: it shows the aisle title with its
 * card count, builds a nested vertical card list and styles the add-card footer. A full bind
 * creates a fresh card adapter over the aisle's displayed list, which is filterCardVOList in
 * filter mode and cardVOList otherwise. Partial binds arrive as AislePayload objects and are
 * routed by payload type and command. The handlers edit the aisle lists in place, then send
 * fine-grained notifications to the nested adapter by index, often with a CardPayload so a single
 * card can be rebound in part. In filter mode the handlers also keep cardVOList in step, because
 * the title shows filtered and total counts side by side. The lateinit collaborators must be set
 * through the chained setters before the first bind.
 */
package cn.valmeno.xrb.board.ui.adapter.aisle

import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.service.thread.ThreadHelper
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.base.ui.widget.click.ClickGuard
import cn.valmeno.xrb.base.ui.widget.decoration.LinearSpacingItemDecoration
import cn.valmeno.xrb.base.ui.widget.textview.EllipsizeTextView
import cn.valmeno.xrb.board.sdk.ThemeColors
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.adapter.holder.AisleCardItemManager
import cn.valmeno.xrb.board.ui.domain.AislePayload
import cn.valmeno.xrb.board.ui.domain.AisleVO
import cn.valmeno.xrb.board.ui.domain.CardPayload
import cn.valmeno.xrb.board.ui.domain.CardVO
import cn.valmeno.xrb.board.ui.helper.PositionIndexHelper
import cn.valmeno.xrb.board.ui.helper.PositionUtils
import cn.valmeno.xrb.board.ui.helper.preview.ViewerHelper
import cn.valmeno.xrb.board.ui.widget.dragadapter.BaseItemAdapter
import cn.valmeno.xrb.board.ui.widget.dragadapter.listener.ItemClickListener
import cn.valmeno.xrb.board.ui.widget.dragadapter.listener.ItemLongClickListener
import cn.valmeno.xrb.board.ui.widget.dragadapter.helper.DragHelper
import cn.valmeno.xrb.board.ui.widget.dragadapter.helper.ScaleHelper
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_AISLE_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ARCHIVED_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ATTACHMENT_ADD
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ATTACHMENT_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_ATTACHMENT_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_COMMENT_COUNT_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_COVER_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_CREATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_DEADLINE_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_DESC_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_LABEL_ADD
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_LABEL_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_MEMBER_ADD
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_MEMBER_DELETE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_NAME_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_POSITION_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_RELATION
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_REMOVE_RELATION
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_REPEAT_METHOD_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_STATUS_UPDATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_TODO_CREATE
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_TODO_DELETE

public class AisleItemProvider :
    BaseItemProvider<AisleVO>() {

    /**
     * Read on every full bind and on long click; the value "observer" hides the footer, drops the
     * bottom margin and blocks drag. Reading it before setRole throws, since it is lateinit.
     */
    private lateinit var role: String
    /**
     * When true, the title gets a down-arrow drawable at its end; the default is true.
     */
    private var showArrow: Boolean = true
    /**
     * Passed to the card detail screen on click and used to tint the footer; it stays 0 until
     * setThemeColor is called.
     */
    private var themeColor: Int = 0
    /**
     * Starts a drag on long click; it must be set before any card is long-pressed.
     */
    private lateinit var dragHelper: DragHelper
    /**
     * Handed to each new card item provider in bindRecyclerView, so it must be set before the
     * first full bind.
     */
    private lateinit var viewerHelper: ViewerHelper
    /**
     * Passed to the card item provider, and compared with a new card's creatorId to decide whether
     * to scroll to the inserted card.
     */
    private lateinit var serviceToken: String

    /**
     * Returns this so the setters can be chained while the provider is built.
     */
    fun setRole(role: String): AisleItemProvider {
        this.role = role
        return this
    }

    fun setDragHelper(dragHelper: DragHelper): AisleItemProvider {
        this.dragHelper = dragHelper
        return this
    }

    public fun setViewerHelper(viewerHelper: ViewerHelper): AisleItemProvider {
        this.viewerHelper = viewerHelper
        return this
    }

    public fun setServiceToken(serviceToken: String): AisleItemProvider {
        this.serviceToken = serviceToken
        return this
    }

    public fun setScaleHelper(scaleHelper: ScaleHelper) : AisleItemProvider {
        return this
    }

    public fun setThemeColor(themeColor: Int) {
        this.themeColor = themeColor
    }

    public fun setShowArrow(showArrow: Boolean) {
        this.showArrow = showArrow
    }

    /**
     * A full bind redraws the title, replaces the nested card adapter and restyles the footer, in
     * that order.
     */
    override fun convert(helper: BaseViewHolder, vo: AisleVO) {
        bindAisleName(helper, vo)
        bindRecyclerView(helper, vo)
        bindFooter(helper)
    }

    /**
     * The base convert runs first, then each payload is handled in order. The loop stops at the
     * first payload that is not an AislePayload, so payloads after it are not handled.
     */
    override fun convert(helper: BaseViewHolder, vo: AisleVO, payloads: List<Any>) {
        super.convert(helper, vo, payloads)
        for (payloadObj in payloads) {
            val payload = payloadObj as? AislePayload ?: break
            when (payload.type) {
                117 -> bindAisleName(helper, vo)
                118 -> updateAisle(helper, vo, payload)
                119 -> dispatchCardUpdate(helper, vo, payload)
                120 -> updateCardLabel(helper, vo, payload)
                121 -> updateCardMember(helper, vo, payload)
                122 -> updateCardTodo(helper, vo, payload)
                123 -> updateCardAttachment(
                    helper,
                    vo,
                    payload
                )

                // Types 124 and 125 both go to updateCardPosition, which tells them apart by
                // payload.type: 124 removes the card from this aisle and 125 adds or updates it.
                // The title is redrawn afterwards because the card count may have changed.
                124 -> {
                    updateCardPosition(helper, vo, payload)
                    bindAisleName(helper, vo)
                }

                125 -> {
                    updateCardPosition(helper, vo, payload)
                    bindAisleName(helper, vo)
                }

                // Removes the card from the displayed list, and in filter mode from the full list
                // too, then redraws the count.
                126 -> {
                    removeCard(helper, vo, payload)
                    bindAisleName(helper, vo)
                }
            }
        }
    }

    /**
     * Handles aisle-level commands; only the name update has an effect, and any other command is
     * logged and ignored.
     */
    private fun updateAisle(
        holder: BaseViewHolder,
        vo: AisleVO,
        payload: AislePayload,
    ) {
        QtLog.logWarn("convertPayloads update type is about aisle.")
        when (payload.cmd) {
            //修改泳道标题
            CMD_KB_AISLE_NAME_UPDATE -> bindAisleName(holder, vo)
        }
    }

    /**
     * Routes card commands. Create and archive change the card count, so the title is redrawn
     * after them. A position update only reorders the list. Every other command becomes an
     * in-place attribute update.
     */
    private fun dispatchCardUpdate(
        holder: BaseViewHolder,
        vo: AisleVO,
        payload: AislePayload,
    ) {
        QtLog.logWarn("convertPayloads update type is about card.")
        when (payload.cmd) {
            // 新增了卡片
            CMD_KB_CARD_CREATE -> {
                insertCardAndScroll(vo, holder, payload)
                bindAisleName(holder, vo)
            }

            // 卡片归档或取消归档
            CMD_KB_CARD_ARCHIVED_UPDATE -> {
                handleCardAddOrRemove(holder, vo, payload)
                bindAisleName(holder, vo)
            }

            // 卡片拖动
            CMD_KB_CARD_POSITION_UPDATE -> moveCard(holder, vo, payload)
            //其他
            else -> updateCardAttribute(holder, vo, payload)
        }
    }

    /**
     * 卡片插入到指定的位置，当前用户新建的卡片再滚动到该位置
     * @param vo 泳道VO
     * @param holder 泳道viewHolder
     * @param payload 负载对象
     */
    private fun insertCardAndScroll(
        vo: AisleVO,
        holder: BaseViewHolder,
        payload: AislePayload,
    ) {
        // Each early return below leaves the lists unchanged, so a missing or foreign adapter
        // never gets an insert notification for a card that was not added.
        val recyclerView = holder.getView<RecyclerView>(R.id.item_recycler)
        if (recyclerView.adapter == null) {
            return
        }
        if (recyclerView.adapter !is BaseItemAdapter)
            return
        val adapter = recyclerView.adapter as BaseItemAdapter
        val card: CardVO = payload.cardVO ?: return
        //判断是否已经包含了过滤状态
        if (vo.filterMode) {
            if (vo.cardVOList.indexOf(card) == -1) {
                vo.cardVOList.add(card)
            }
        }
        val list = if (vo.filterMode) vo.filterCardVOList else vo.cardVOList
        // The index comes from the card's position value, so the displayed list stays ordered.
        // That same index is used for both the list insert and notifyItemInserted, which keeps the
        // adapter in step with the data.
        val position: Int = PositionIndexHelper.findCardInsertIndex(list, card.position)
        list.add(position, card)
        QtLog.logError("insertedCard before notify \uff0cposition = " + position)
        adapter.notifyItemInserted(position)
        QtLog.logError("insertedCard after notify \uff0cposition = " + position)
        bindAisleName(holder, vo)
        // 当前卡片由自己新建，滚动到指定位置
        if (serviceToken == card.creatorId) {
            ThreadHelper.postDelayed2(
                ScrollRunnable(
                    position,
                    this@AisleItemProvider,
                    vo,
                    adapter,
                    holder,
                    recyclerView,
                ),
                100L,
            )
        }
    }

    /**
     * 卡片新增或删除
     * @param holder 当前泳道viewHolder
     * @param vo 泳道VO
     * @param payload 负载对象
     */
    private fun handleCardAddOrRemove(
        holder: BaseViewHolder,
        vo: AisleVO,
        payload: AislePayload,
    ) {
        // An archived card is removed from the displayed list, and an unarchived card is inserted
        // back. The full list is then synced in filter mode so the title counts match.
        val card = payload.cardVO
        if (card != null) {
            val position = if (vo.filterMode) vo.filterCardVOList else vo.cardVOList
            if (card.isArchived) {
                removeCardFromList(holder, card, position)
            } else {
                insertedCard(holder, card, position)
            }
            //判断是否已经包含了过滤状态
            if (vo.filterMode) {
                //被归档了从cardList中移除掉
                if (card.isArchived) {
                    // Removal from the full list goes through indexOf, so it depends on CardVO
                    // equality; a card that is not found leaves the list unchanged.
                    var index = vo.cardVOList.indexOf(card)
                    if (index != -1) {
                        vo.cardVOList.removeAt(index)
                    }
                } else {
                    if (vo.cardVOList.indexOf(card) == -1) {
                        vo.cardVOList.add(card)
                    }
                }
            }
        }
    }

    /**
     * Removes a card from the displayed list with notifications. In filter mode it also drops the
     * card from the full list, so both counts in the title fall.
     */
    private fun removeCard(
        holder: BaseViewHolder,
        vo: AisleVO,
        payload: AislePayload,
    ) {
        val card = payload.cardVO
        if (card != null) {
            removeCardFromList(holder, card,
                if (vo.filterMode) vo.filterCardVOList else vo.cardVOList)
            //判断是否已经包含了过滤状态
            if (vo.filterMode) {
                val index = vo.cardVOList.indexOf(card)
                if (index != -1) {
                    vo.cardVOList.removeAt(index)
                }
            }
        }
    }

    /**
     * Does nothing when the list is empty or the card is absent, so repeated or stale removals are
     * harmless. When a card is found it is removed, the adapter is notified, and the items after
     * it are rebound.
     */
    private fun removeCardFromList(holder: BaseViewHolder, card: CardVO, list: MutableList<CardVO>) {
        if (list.isEmpty()) {
            return
        }
        val index = list.indexOf(card)
        if (index == -1) {
            return
        }
        list.removeAt(index)
        val recyclerView = holder.getView<RecyclerView>(R.id.item_recycler)
        recyclerView.adapter?.notifyItemRemoved(index)
        // When the removal empties the list, the whole adapter is refreshed as well.
        notifyIfSizeMatches(0, list, recyclerView)
        // Rebinds the items that moved up. For example, removing index 1 from five cards leaves
        // four, so the range starts at 1 with a count of 3.
        recyclerView.adapter?.notifyItemRangeChanged(index, list.size - index)
    }

    /**
     * Calls notifyDataSetChanged only when the list has exactly the given size. A null list never
     * matches, because its size is null.
     */
    private fun notifyIfSizeMatches(size: Int, list: List<*>?, recyclerView: RecyclerView) {
        if (list?.size == size) {
            recyclerView.adapter?.notifyDataSetChanged()
        }
    }


    /**
     * Copies the new position onto the local card, re-sorts, and moves the item only if its index
     * changed. For example, a card at index 4 that sorts to index 1 produces notifyItemMoved(4,
     * 1). An unchanged index sends no notification.
     */
    private fun moveCard(
        holder: BaseViewHolder,
        vo: AisleVO,
        payload: AislePayload,
    ) {
        val card = payload.cardVO
        if (card != null) {
            val list = if (vo.filterMode) vo.filterCardVOList else vo.cardVOList
            if (list.isNotEmpty()) {
                val index = list.indexOf(card)
                QtLog.logError("卡片拖动：index = $index")
                if (index != -1) {
                    // The local instance gets the new position before sorting, because sortCards
                    // orders by position.
                    list[index].position = card.position
                    PositionUtils.sortCards(list)
                    val newIndex = list.indexOf(card)
                    QtLog.logError("卡片拖动：newIndex = $newIndex")
                    if (newIndex != index) {
                        holder.getView<RecyclerView>(R.id.item_recycler).adapter
                            ?.notifyItemMoved(index, newIndex)
                    }
                }
            }
        }
    }

    /**
     * 其他更新cmd，如修改卡片的名字、描述、封面、评论数、关联
     * @param holder 当前泳道VH对象
     * @param vo 泳道VO
     * @param payload 负载对象
     */
    private fun updateCardAttribute(
        holder: BaseViewHolder,
        vo: AisleVO,
        payload: AislePayload,
    ) {
        val card = payload.cardVO
        QtLog.logError("updateCardAttribute --------- ")
        if (card != null) {
            val list = if (vo.filterMode) vo.filterCardVOList else vo.cardVOList
            if (list.isNotEmpty()) {
                // Unlike the other handlers, this one matches by board, aisle and card id
                // together, not by CardVO equality. A card that is not in the displayed list is
                // ignored.
                val index = list.indexOfFirst { it.boardId == card.boardId && it.aisleId == card.aisleId && it.id == card.id }
                if (index == -1) return
                val cmd = payload.cmd
                val localCard = list[index]
                // Each branch copies one field from the incoming card onto the local card and
                // yields the CardPayload type passed down: 134 for the cover, 135 for the name,
                // and 136 for everything else, including unknown commands.
                val type = when (cmd) {
                    // 修改卡片封面
                    CMD_KB_CARD_COVER_UPDATE -> {
                        localCard.coverId = card.coverId
                        localCard.attachmentDTO = card.attachmentDTO
                        134
                    }
                    // 修改卡片评论数
                    CMD_KB_CARD_COMMENT_COUNT_UPDATE -> {
                        localCard.commentCount = card.commentCount
                        136
                    }
                    // 修改卡片名
                    CMD_KB_CARD_NAME_UPDATE -> {
                        localCard.name = card.name
                        135
                    }
                    // 修改卡片描述
                    CMD_KB_CARD_DESC_UPDATE -> {
                        localCard.description = card.description
                        136
                    }
                    // 修改卡片完成状态
                    CMD_KB_CARD_STATUS_UPDATE -> {
                        localCard.isCompleted = card.isCompleted
                        136
                    }
                    // 修改卡片截止时间
                    CMD_KB_CARD_DEADLINE_UPDATE -> {
                        localCard.gmtDeadline = card.gmtDeadline
                        136
                    }
                    // 修改卡片重复方式
                    CMD_KB_CARD_REPEAT_METHOD_UPDATE -> {
                        localCard.repeatMethod = card.repeatMethod
                        136
                    }
                    // 增加卡片之间关联
                    CMD_KB_CARD_RELATION -> {
                        // The relation id is added or removed only when both the DTO and its
                        // relationId are non-null. Either way the card is still notified with type
                        // 136.
                        payload.cardRelationDTO?.relationId?.apply {
                            localCard.relations.add(this)
                        }
                        136
                    }
                    // 删除卡片之间关联
                    CMD_KB_CARD_REMOVE_RELATION -> {
                        payload.cardRelationDTO?.relationId?.apply {
                            localCard.relations.remove(this)
                        }
                        136
                    }
                    else -> { 136 }
                }
                // The notification is sent only after the local card has been changed.
                notifyCardChanged(holder, index, cmd, type)
            }
        }
    }

    /**
     * 修改附件信息
     */
    private fun updateCardAttachment(
        holder: BaseViewHolder,
        vo: AisleVO,
        payload: AislePayload,
    ) {
        QtLog.logWarn("convertPayloads update type is about card file.")
        val card = payload.cardVO
        val attachmentId = payload.attachmentId
        // Needs a card and a non-empty attachmentId; otherwise nothing changes.
        if (card != null) {
            if (attachmentId.isNullOrEmpty()) return
            val list = if (vo.filterMode) vo.filterCardVOList else vo.cardVOList
            if (list.isNotEmpty()) {
                val index = list.indexOf(card)
                if (index != -1) {
                    val localCard = list[index]
                    val attachments = localCard.attachments
                    val cmd = payload.cmd
                    when {
                        // 新增附件
                        cmd == CMD_KB_CARD_ATTACHMENT_ADD -> {
                            // Creates the attachment list when it is missing and stores it on the
                            // card, so later adds and deletes work on the same list. A duplicate
                            // id neither changes the list nor notifies.
                            val fileIds = attachments ?: mutableListOf()
                            localCard.attachments = fileIds
                            if (fileIds.indexOf(attachmentId) == -1) {
                                fileIds.add(attachmentId)
                                notifyCardChanged(holder, index, cmd, 136)
                            }
                        }
                        // 移除附件
                        cmd == CMD_KB_CARD_ATTACHMENT_DELETE -> {
                            if (!attachments.isNullOrEmpty()
                                && attachments.indexOf(attachmentId) != -1) {
                                // When the deleted attachment is the current cover, the cover id
                                // and its DTO are cleared before the id is removed, so the card no
                                // longer points at a deleted file.
                                if (attachmentId == localCard.coverId) {
                                    localCard.apply { coverId = ""; attachmentDTO = null }
                                }
                                attachments.remove(attachmentId)
                                notifyCardChanged(holder, index, cmd, 136)
                            }
                        }
                        // 更新附件名
                        cmd == CMD_KB_CARD_ATTACHMENT_NAME_UPDATE -> {
                            if (!attachments.isNullOrEmpty()
                                && attachments.indexOf(attachmentId) != -1) {
                                // The rename is applied only to the attachment DTO held on the
                                // card. It sends no notification, so the view shows the new name
                                // at its next bind.
                                if (attachmentId == localCard.attachmentDTO?.attachmentId) {
                                    localCard.attachmentDTO?.name = payload.attachmentName
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 修改卡片标签
     */
    private fun updateCardLabel(
        holder: BaseViewHolder,
        vo: AisleVO,
        payload: AislePayload,
    ) {
        QtLog.logWarn("convertPayloads update type is about card label.")
        val card = payload.cardVO
        val labelId = payload.labelId
        if (card != null) {
            // Needs a card and a non-empty labelId. A found card has its label id list edited
            // without duplicates and is notified with type 137.
            if (labelId.isNullOrEmpty()) return
            val list = if (vo.filterMode) vo.filterCardVOList else vo.cardVOList
            val index = list.indexOf(card)
            if (index != -1) {
                val localCard = list[index]
                val cmd = payload.cmd
                when {
                    // 新增
                    cmd == CMD_KB_CARD_LABEL_ADD -> {
                        // Creates the label list when it is null, so the first label can be
                        // stored.
                        val labels = localCard.labelIds ?: mutableListOf()
                        localCard.labelIds = labels
                        if (labels.indexOf(labelId) == -1) {
                            labels.add(labelId)
                            notifyCardChanged(holder, index, cmd, 137)
                        }
                    }
                    // 删除
                    cmd == CMD_KB_CARD_LABEL_DELETE -> {
                        localCard.labelIds?.apply {
                            if (isNotEmpty() && indexOf(labelId) != -1) {
                                remove(labelId)
                                notifyCardChanged(holder, index, cmd, 137)
                            }
                        }
                    }
                }
            } else {
                /**
                 * 筛选添加情况，卡片默认没有加载出来
                 * 原情况是：卡片不在过滤条件中，卡片被添加了标签
                 */
                if(vo.filterMode && payload.cmd == CMD_KB_CARD_LABEL_ADD) {
                    // A card absent from the filtered list may now match the filter after gaining
                    // a label. It is inserted at its position-ordered index in the filtered list.
                    // The title is not redrawn on this path.
                    val insertIndex = PositionIndexHelper.findCardInsertIndex(vo.filterCardVOList, card.position)
                    vo.filterCardVOList.add(insertIndex, card)
                    val recyclerView = holder.getView<RecyclerView>(R.id.item_recycler)
                    recyclerView.adapter?.notifyItemInserted(insertIndex)
                }
            }
        }
    }

    /**
     * 修改卡片成员
     */
    private fun updateCardMember(
        holder: BaseViewHolder,
        vo: AisleVO,
        payload: AislePayload,
    ) {
        QtLog.logWarn("convertPayloads update type is about card member.")
        val card = payload.cardVO
        val accountId = payload.accountId
        if (card != null) {
            // Needs a card and a non-empty accountId; member ids are added or removed without
            // duplicates.
            if (accountId.isNullOrEmpty()) return
            val list = if (vo.filterMode) vo.filterCardVOList else vo.cardVOList
            val index = list.indexOf(card)
            if (index != -1) {
                val localCard = list[index]
                val cmd = payload.cmd
                when {
                    // 新增
                    cmd == CMD_KB_CARD_MEMBER_ADD -> {
                        val memberIds = localCard.memberAIds ?: mutableListOf()
                        localCard.memberAIds = memberIds
                        if (memberIds.indexOf(accountId) == -1) {
                            QtLog.logError("updateCardMember，新增成员ID")
                            memberIds.add(accountId)
                            // Without part refresh the whole card is rebound with no payload. With
                            // it, a CardPayload of type 138 that carries the accountId is sent
                            // instead.
                            if (!payload.isPartRefresh) {
                                // 刷新当前卡片
                                val recyclerView = holder.getView<RecyclerView>(R.id.item_recycler)
                                recyclerView.adapter?.notifyItemChanged(index)
                            } else {
                                // 仅刷新头像部分
                                notifyCardChanged(holder, index, cmd, 138, accountId)
                            }
                        }
                    }
                    // 删除
                    cmd == CMD_KB_CARD_MEMBER_DELETE -> {
                        localCard.memberAIds?.apply {
                            if (isNotEmpty() && indexOf(accountId) != -1) {
                                QtLog.logError("updateCardMember，删除成员ID")
                                remove(accountId)
                                if (!payload.isPartRefresh) {
                                    // 刷新当前卡片
                                    val recyclerView = holder.getView<RecyclerView>(R.id.item_recycler)
                                    recyclerView.adapter?.notifyItemChanged(index)
                                } else {
                                    // 仅刷新头像部分
                                    notifyCardChanged(holder, index, cmd, 138, accountId)
                                }
                            }
                        }
                    }
                }
            } else {
                /**
                 * 筛选添加情况，卡片默认没有加载出来
                 * 原情况是：卡片不在过滤条件中，卡片被添加了成员
                 */
                if(vo.filterMode && payload.cmd == CMD_KB_CARD_MEMBER_ADD) {
                    // Like the label case, a card outside the filtered list is inserted in
                    // position order when a member is added in filter mode.
                    val insertIndex = PositionIndexHelper.findCardInsertIndex(vo.filterCardVOList, card.position)
                    vo.filterCardVOList.add(insertIndex, card)
                    val recyclerView = holder.getView<RecyclerView>(R.id.item_recycler)
                    recyclerView.adapter?.notifyItemInserted(insertIndex)
                }
            }
        }
    }

    /**
     * 跨泳道拖动 或 同泳道内互拖 统一刷新逻辑
     */
    private fun updateCardPosition(
        holder: BaseViewHolder,
        vo: AisleVO,
        payload: AislePayload,
    ) {
        val card = payload.cardVO
        if (card != null) {
            val list = if (vo.filterMode) vo.filterCardVOList else vo.cardVOList
            // The index is looked up before the branch but used only on the add-or-update path;
            // the removal path searches again inside removeCardFromList.
            val index = list.indexOf(card)
            /**
             * 卡片已不在当前泳道中
             */
            if (payload.type == 124) {
                // Payload type 124 means, in this code, the card leaves this aisle. It is removed
                // from the displayed list, and in filter mode from the full list as well.
                removeCardFromList(holder, card, list)
                if (vo.filterMode) {
                    val index1 = vo.cardVOList.indexOf(card)
                    if (index1 != -1) {
                        vo.cardVOList.removeAt(index1)
                    }
                }
                QtLog.logError("updateCardAislePosition ，将卡片从列表中移除，name：${card.name}")
            } else {
                /**
                 * 已存在则更新位置，否则插入后重新排序
                 */
                if (index != -1) {
                    // An existing card only gets its position and aisle id updated. No
                    // notification is sent and the list is not re-sorted here.
                    list[index].position = card.position
                    list[index].aisleId = card.aisleId

                } else {
                    // A new card is appended, the list is re-sorted by position, and the insertion
                    // is reported at the card's sorted index.
                    list.add(card)
                    PositionUtils.sortCards(list)
                    val newIndex = list.indexOf(card)
                    val recyclerView = holder.getView<RecyclerView>(R.id.item_recycler)
                    recyclerView.adapter?.notifyItemInserted(newIndex)
                    // When this card is the only one in the list, the whole adapter is refreshed
                    // too.
                    notifyIfSizeMatches(1, list, recyclerView)
                }
                /**
                 * 如果筛选情况下，并且原本泳道列表中没有该卡片
                 */
                if(vo.filterMode && vo.cardVOList.indexOf(card) == -1) { vo.cardVOList.add(card) }
                QtLog.logError("updateCardAislePosition ，将卡片添加至列表，name：${card.name}")
            }
        }
    }

    /**
     * 更新卡片的todo
     */
    private fun updateCardTodo(
        holder: BaseViewHolder,
        vo: AisleVO,
        payload: AislePayload,
    ) {
        QtLog.logWarn("convertPayloads update type is about card todo.")
        val card = payload.cardVO
        val cardToDoDTO = payload.cardToDoDTO
        if (card != null && cardToDoDTO != null) {
            val list = if (vo.filterMode) vo.filterCardVOList else vo.cardVOList
            if (list.isNotEmpty()) {
                val index = list.indexOf(card)
                if (index != -1) {
                    val localCard = list[index]
                    val cmd = payload.cmd
                    when {
                        cmd == CMD_KB_TODO_CREATE -> {
                            val todoIds = localCard.todoIds ?: mutableListOf()
                            localCard.todoIds = todoIds
                            if (todoIds.indexOf(cardToDoDTO.todoId) == -1) {
                                todoIds.add(cardToDoDTO.todoId)
                                notifyCardChanged(holder, index, cmd, 136)
                            }
                        }
                        cmd == CMD_KB_TODO_DELETE -> {
                            localCard.todoIds?.apply {
                                if (isNotEmpty() && indexOf(cardToDoDTO.todoId) != -1) {
                                    remove(cardToDoDTO.todoId)
                                    notifyCardChanged(holder, index, cmd, 136)
                                }
                            }
                        }
                        else -> {
                            notifyCardChanged(holder, index, cmd, 136)
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps the command, type and optional accountId in a CardPayload. It is sent through
     * notifyItemChanged with that payload, so RecyclerView delivers it to a payload bind of the
     * card instead of a full rebind.
     */
    private fun notifyCardChanged(
        holder: BaseViewHolder,
        position: Int,
        cmd: Int,
        type: Int,
        accountId: String? = null,
    ) {
        val cardPayload = CardPayload(cmd = cmd)
        cardPayload.type = type
        cardPayload.accountId = accountId
        holder.getView<RecyclerView>(R.id.item_recycler)
            .adapter?.notifyItemChanged(position, cardPayload)
    }

    /**
     * Inserts at the index PositionUtils finds for the card's position, or at the end when it
     * returns -1. An empty list takes the card at index 0.
     */
    private fun insertedCard(
        holder: BaseViewHolder,
        card: CardVO,
        list: MutableList<CardVO>,
    ) {
        if (list.isNotEmpty()) {
            val index = PositionUtils.findCardIndex(card.position, list)
            if (index == -1) {
                list.add(card)
                holder.getView<RecyclerView>(R.id.item_recycler).adapter
                    ?.notifyItemInserted(list.size - 1)
            } else {
                list.add(index, card)
                holder.getView<RecyclerView>(R.id.item_recycler).adapter
                    ?.notifyItemInserted(index)
            }
        } else {
            list.add(card)
            holder.getView<RecyclerView>(R.id.item_recycler).adapter
                ?.notifyItemInserted(0)
        }
    }

    private fun bindAisleName(holder: BaseViewHolder, vo: AisleVO) {
        val nameView = holder.getView<EllipsizeTextView>(R.id.item_aisle_name)
        // setCompoundDrawables draws a drawable using its own bounds, so the arrow is given bounds
        // equal to its minimum size first. Without them it would not appear.
        val drawable: Drawable? =
            if (showArrow) ContextCompat.getDrawable(context, R.drawable.icon_bottom_arrow) else null
        drawable?.setBounds(0, 0,
            drawable.minimumWidth, drawable.minimumHeight)
        nameView.setCompoundDrawables(null, null, drawable, null)
        // Filter mode shows filtered and total counts, for example "(3/10)"; normal mode shows
        // only the total, for example "(10)".
        val cardSize = if (vo.filterMode) {
            "(${vo.filterCardVOList.size}/${vo.cardVOList.size})"
        } else {
            "(${vo.cardVOList.size})"
        };
        val aisleName = vo.name + cardSize
        // Hands the widget the ellipsis and the length of the count suffix; for "(3/10)" that
        // length is 6.
        nameView.setEllipsizeText("...", cardSize.length)
        nameView.text = aisleName
    }

    private fun bindRecyclerView(holder: BaseViewHolder, aisle: AisleVO) {
        val recyclerView = holder.getView<RecyclerView>(R.id.item_recycler)
        // Observers have no footer, so they get no bottom margin. Other roles reserve 55 dp,
        // converted to pixels.
        val space = if (role == "observer") 0 else DensityUtils.dp2px(context, 55.0f)
        (recyclerView.layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(0, 0, 0, space)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // Every full bind builds a new adapter and card provider. The payload handlers later
        // notify whatever adapter is attached to this RecyclerView, using indices into the same
        // list chosen below.
        val adapter = BaseItemAdapter()
        val cardProvider = AisleCardItemManager(context, serviceToken)
        cardProvider.setViewerHelper(viewerHelper)
        adapter.register(CardVO::class.java, cardProvider)
        adapter.setOnItemLongClickListener(object : ItemLongClickListener() {
            override fun onItemLongClick(holder: cn.valmeno.xrb.board.ui.widget.dragadapter.holder.BaseViewHolder) {
                if (role == "observer") {
                    return
                }
                // Drag is started only for roles other than observer; it needs dragHelper to have
                // been set.
                dragHelper.startDrag(holder)
            }
        })
        adapter.setOnItemClickListener(object : ItemClickListener {
            override fun onItemClick(holder: cn.valmeno.xrb.board.ui.widget.dragadapter.holder.BaseViewHolder) {
                // The click is dropped when ClickGuard.isClickAllowed() returns false.
                if (!ClickGuard.isClickAllowed()) {
                    return
                }
                // The card is read from the adapter at the clicked holder's position. The card
                // detail screen is then opened with the board id, theme color and card id.
                val card = adapter.getItem(holder.itemPosition) as CardVO
                ARouter.getInstance().build("/card/detail/index")
                    .withString(ThemeColors.ExtraKeys.boardId, card.boardId)
                    .withInt(ThemeColors.ExtraKeys.boardThemeColor, themeColor)
                    .withString("cardId", card.id)
                    .withBoolean("isComeFromBoardDetail", true)
                    .withTransition(R.anim.activity_bottom_enter, R.anim.activity_no_anim)
                    .navigation(context)
            }
        })
        // The aisle view is reused across binds, so the spacing decoration is added only once. A
        // second one would double the gaps between cards.
        if (recyclerView.itemDecorationCount == 0) {
            val builder = LinearSpacingItemDecoration.builder()
            builder.setSpacing(DensityUtils.dp2px(context, 10.0f))
            builder.setOrientation(RecyclerView.VERTICAL)
            builder.setIncludeEdge(false)
            recyclerView.addItemDecoration(builder.build())
        }
        recyclerView.adapter = adapter
        // The list chosen here must match the one the payload handlers edit, so that their indices
        // line up with the adapter.
        if (aisle.filterMode) {
            // 过滤模式下使用过滤数据
            adapter.setList(aisle.filterCardVOList)
        } else {
            // 正常模式下使用原始数据
            adapter.setList(aisle.cardVOList)
        }
    }

    private fun bindFooter(holder: BaseViewHolder) {
        // Hides the add-card footer for observers, then tints its text and icon from the theme
        // color.
        holder.setGone(R.id.rl_footer_add_card, role == "observer")
        val textView = holder.getView<TextView>(R.id.tv_add_card)
        val imageView = holder.getView<ImageView>(R.id.iv_plus)
        textView.setTextColor(ColorUtil.opaqueColor(themeColor))
        imageView.setColorFilter(ColorUtil.opaqueColor(themeColor))
    }

    /**
     * The view type that registers this provider with the parent multi-type adapter.
     */
    override val itemViewType: Int
        get() = 1

    override val layoutId: Int
        get() = R.layout.item_board_aisle_view

    /**
     * Runnable posted by insertCardAndScroll; only the target position and the RecyclerView are
     * kept as fields.
     */
    private class ScrollRunnable(
        private val position: Int,
        provider: AisleItemProvider,
        aisle: AisleVO,
        adapter: BaseItemAdapter,
        holder: BaseViewHolder,
        private val recyclerView: RecyclerView,
    ) : Runnable {

        /**
         * Smooth-scrolls the card list to the inserted card's index captured at insert time; if
         * the list changes before it runs, that index may no longer point at the card.
         */
        override fun run() {
            QtLog.logError("Smooth Scroll To Position = $position")
            recyclerView.smoothScrollToPosition(position)
        }
    }
}
