/*
 * Binds one board card in a list: its cover image, label strip, name, a one-line summary of due
 * date, icons and counts, and a horizontal row of member avatars. A full bind runs the five
 * binders and then stores the CardVO in the item view's tag. A partial bind with CardPayload
 * values reruns only the binder that each payload type selects. Labels and members load off the
 * calling thread and come back through ResultListener callbacks, which compare the target view's
 * tag with the card id so a recycled view is not filled with another card's data. setViewerHelper
 * has to run before any cover is tapped.
 */
package cn.valmeno.xrb.board.ui.adapter.holder

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.valmeno.xrb.base.service.AppContext
import cn.valmeno.xrb.base.service.callback.ResultListener
import cn.valmeno.xrb.base.service.callback.ThreadCallback
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.thread.ThreadHelper
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.FileTypeUtils
import cn.valmeno.xrb.base.service.utils.QtLog
import cn.valmeno.xrb.base.ui.glide.transformations.RoundedCornersTransformation
import cn.valmeno.xrb.base.ui.helper.DateUtil
import cn.valmeno.xrb.base.ui.helper.preview.ImagePreviewHelper
import cn.valmeno.xrb.base.ui.widget.KBUISingleFloatTextView
import cn.valmeno.xrb.base.ui.widget.decoration.LinearSpacingItemDecoration
import cn.valmeno.xrb.board.sdk.BoardStatisticsService
import cn.valmeno.xrb.board.sdk.model.BoardLabelDTO
import cn.valmeno.xrb.board.sdk.model.CardToDoDTO
import cn.valmeno.xrb.board.service.BoardDbOperationService
import cn.valmeno.xrb.board.service.helper.GridLayoutCalculator
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.adapter.group.GroupMemberAvatarAdapter
import cn.valmeno.xrb.board.ui.domain.CardPayload
import cn.valmeno.xrb.board.ui.domain.CardVO
import cn.valmeno.xrb.board.ui.domain.ext.getSafeDownloadOSSUrl
import cn.valmeno.xrb.board.ui.helper.MemberRoleResolver
import cn.valmeno.xrb.board.ui.helper.preview.ViewerHelper
import cn.valmeno.xrb.board.ui.widget.dragadapter.holder.BaseViewHolder
import cn.valmeno.xrb.board.ui.widget.dragadapter.holder.ViewHolderManager
import cn.valmeno.xrb.user.sdk.UserDTO

import com.qmuiteam.qmui.util.QMUIDisplayHelper
import im.valmeno.xrb.msg.mo.kanban.CMD_KB_CARD_MEMBER_ADD

/**
 * 卡片ViewHolder管理类
 */
class AisleCardItemManager(mContext: Context, private val serviceToken: String) : ViewHolderManager<CardVO, BaseViewHolder>() {
    /**
     * 最多显示的头像数量
     */
    private val avatarLimit: Int
    /**
     * Kept for resources, colors, dp conversions, Glide loads and finding the Activity when a
     * cover is clicked.
     */
    private val context: Context

    /**
     * 卡片宽度
     */
    private val itemWidth: Int

    /**
     * 标签缓存
     */
    private val labelCache: MutableMap<String?, MutableMap<String?, BoardLabelDTO?>?> = HashMap()

    /**
     * 数据库服务
     */
    private val dbServiceLazy = lazy { ServiceRouter.getService<BoardDbOperationService>(serviceToken, BoardDbOperationService::class.java) }
    /**
     * Resolved through ServiceRouter with serviceToken on first access and reused afterwards. It
     * is read from background threads in loadLabels and loadMembers, and on the binding thread in
     * bindBaseInfo and lookupNameOf.
     */
    private val dbService: BoardDbOperationService get() = dbServiceLazy.value

    /**
     * 统计服务
     */
    private val statisticsServiceLazy = lazy { ServiceRouter.getService<BoardStatisticsService>(serviceToken, BoardStatisticsService::class.java) }
    /**
     * Resolved lazily in the same way; only the cover click handler uses it.
     */
    private val statisticsService: BoardStatisticsService get() = statisticsServiceLazy.value

    /**
     * 图片预览工具类
     */
    private lateinit var viewerHelper: ViewerHelper

    /**
     * avatarLimit is the grid column count, which caps how many avatars bindAvatars requests.
     * itemWidth is the content width, used both as the cover width and as the total width given to
     * the label view.
     */
    init {
        context = mContext
        avatarLimit = GridLayoutCalculator.getColumnCount(mContext)
        itemWidth = GridLayoutCalculator.getContentWidth(context)
    }

    /**
     * 设置附件预览工具
     */
    fun setViewerHelper(viewerHelper: ViewerHelper) {
        // Needed before the first cover click, because the lateinit property is read in the click
        // handler and throws if it was never assigned.
        this.viewerHelper = viewerHelper
    }

    override fun getLayoutId() = R.layout.item_board_detail_card_view

    /**
     * Inflates the layout from getLayoutId and runs per-holder setup once, when the holder is
     * created rather than on each bind.
     */
    override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
        val holder = BaseViewHolder(inflateItemView(parent))
        initHolder(holder)
        return holder
    }

    private fun initHolder(holder: BaseViewHolder) {

    }

    /**
     * The tag is assigned after the binders run; onViewAttached and onViewDetached read it later
     * to find the card's attachment.
     */
    override fun bindItem(holder: BaseViewHolder, vo: CardVO) {
        // 绑定封面
        bindCover(holder, vo)
        // 绑定标签
        bindLabels(holder, vo)
        // 绑定卡片名称
        bindName(holder, vo)
        // 绑定基础信息
        bindBaseInfo(holder, vo)
        // 绑定头像
        bindAvatars(holder, vo)
        // 设置tag
        holder.itemView.tag = vo
    }

    /**
     * Runs the base partial bind first, then handles each CardPayload in order and ignores every
     * other payload object. Each branch rebinds one area and gets back whether that area is still
     * shown. Only when the area is now empty, and the card's other list-based areas are empty too,
     * does it go on to call hasDetails.
     */
    override fun bindItem(holder: BaseViewHolder, vo: CardVO, payloads: MutableList<Any?>) {
        QtLog.d("嵌套列表 局部 刷新 ")
        super.bindItem(holder, vo, payloads)
        payloads.forEach { payload ->
            if (payload !is CardPayload) {
                return@forEach
            }
            when (payload.type) {
                // Type 134 rebinds only the cover and its click handlers.
                134 -> {
                    QtLog.d("嵌套列表 局部 刷新 卡片封面 ")
                    bindCover(holder, vo)
                }

                135 -> {
                    bindName(holder, vo)
                }

                // Type 136 rebinds the summary line and the name together. If the summary is still
                // visible, processing moves on to the next payload.
                136 -> {
                    val hasContinue = bindBaseInfo(holder, vo)
                    bindName(holder, vo)
                    if (hasContinue) {
                        return@forEach
                    }
                    if (vo.labelIds.isNullOrEmpty() && vo.memberAIds.isNullOrEmpty()) {
                        hasDetails(vo)
                    }
                }

                // Type 137 reloads labels asynchronously. The returned flag only says whether any
                // label ids exist, not whether any resolved.
                137 -> {
                    val isShow = bindLabels(holder, vo)
                    if (isShow) {
                        return@forEach
                    }
                    if (vo.memberAIds.isNullOrEmpty()) {
                        hasDetails(vo)
                    }
                }

                // Type 138 edits the avatar row in place from the payload's account id and
                // command, instead of rebuilding the row as bindAvatars does.
                138 -> {
                    val isShow = updatePayloadAvatars(holder, vo, payload)
                    if (isShow) {
                        return@forEach
                    }

                    if (vo.labelIds.isNullOrEmpty()) {
                        hasDetails(vo)
                    }
                }
            }
        }
    }

    /**
     * Re-registers the cover ImageView in the "page_main" preview view map when the item returns
     * to the window. The key is the attachment id's hashCode widened to Long, the same key that
     * bindCover uses.
     */
    override fun onViewAttached(holder: BaseViewHolder) {
        super.onViewAttached(holder)
        val vo = holder.itemView.tag as? CardVO
        if (vo != null) {
            val attachmentVO = vo.attachmentDTO
            if (attachmentVO != null && FileTypeUtils.isImage(attachmentVO.type)) {
                val coverImg = findView(holder, R.id.iv_card_cover) as ImageView
                val hashCode = attachmentVO.attachmentId.hashCode().toLong()
                ImagePreviewHelper.getViewMap("page_main").put(hashCode, coverImg)
            }
        }
    }

    /**
     * Removes the same key when the item leaves the window, so the map stops pointing at an
     * off-screen view. Non-image attachments were never added, so they are skipped.
     */
    override fun onViewDetached(holder: BaseViewHolder) {
        super.onViewDetached(holder)
        val vo = holder.itemView.tag as? CardVO
        if (vo != null) {
            val attachmentVO = vo.attachmentDTO
            if (attachmentVO != null && FileTypeUtils.isImage(attachmentVO.type)) {
                val hashCode = attachmentVO.attachmentId.hashCode().toLong()
                ImagePreviewHelper.getViewMap("page_main").remove(hashCode)
            }
        }
    }

    /**
     * 使用新数据更新头像
     *
     * @param holder 视图持有者
     * @param cardVO 卡片信息
     * @param payload 列表项局部刷新承载对象
     */
    @Synchronized
    private fun updatePayloadAvatars(holder: BaseViewHolder, cardVO: CardVO, payload: CardPayload): Boolean {
        // Returns whether the avatar row should count as shown. A null member list gives false. An
        // empty account id gives true only if the card still has members. The add command requests
        // one user asynchronously and returns true at once. Any other command removes that user
        // from the current adapter and hides the row once the adapter is empty. The method is
        // synchronized on this manager.
        var isHandle = false
        val memberAIds = cardVO.memberAIds
        if (memberAIds != null) {
            val uid = payload.accountId
            if (uid.isNullOrEmpty()) {
                isHandle = memberAIds.size != 0
            } else {
                val recyclerView = findView(holder, R.id.rv_avatar) as RecyclerView
                if (payload.cmd == CMD_KB_CARD_MEMBER_ADD) {
                    // 新增
                    loadMembers(listOf(uid), AddedMemberCallback(recyclerView))
                    isHandle = true
                } else {
                    val adapter = recyclerView.adapter
                    var hide = false
                    if (adapter != null) {
                        if (adapter is GroupMemberAvatarAdapter) {
                            // The lookup depends on UserDTO equality with a DTO built from just
                            // the account id. A result of -1 means the user is not in the row, and
                            // nothing is removed.
                            val index = adapter.data.indexOf(UserDTO(payload.accountId))
                            if (index != -1) {
                                adapter.removeAt(index)
                            }
                        }
                        // Example: a row showing one avatar that loses it drops to itemCount 0, so
                        // the row is set to GONE and the method returns false.
                        if (adapter.itemCount == 0) {
                            hide = true
                        }
                        if (hide) {
                            recyclerView.visibility = View.GONE
                        }
                        isHandle = !hide
                    }
                }
            }
        }
        return isHandle
    }

    /**
     * 根据看板信息解析附件预览所需的参数
     * @param boardId 看板ID
     */
    private fun lookupNameOf(boardId: String): String? {
        // Reads the board synchronously on the calling thread, which is the click handler here.
        // The resolved value is passed to the viewer as its last argument.
        val dbOperationService = dbService
        val boardDetail = dbOperationService.getBoardById(boardId)
        return MemberRoleResolver.resolveMemberRole(boardDetail, serviceToken)
    }

    /**
     * 查询卡片标签
     */
    private fun loadLabels(boardId: String, labelIds: List<String>, callback: ResultListener<List<BoardLabelDTO>?>) {
        // Runs on the thread named "get_card_label". The result keeps the order of labelIds and
        // skips ids that no label matches. Lookups go through labelCache keyed first by board id
        // and then by label id.
        val wrapperCallback = ThreadCallback<List<BoardLabelDTO>?>(callback)
        ThreadHelper.executeOnNamedThread("get_card_label") {
            val labelList: MutableList<BoardLabelDTO> = ArrayList()
            // 获取标签，优先读取缓存
            for (labelId in labelIds) {
                // On the first miss for a board, an empty map is created and the current id is
                // queried. Later ids check the map, and only misses reach the database. Ids with
                // no label are never cached, so they are queried again on every load. Example: ids
                // [a, b] with an empty cache create the board map at a and query a, then b misses
                // the map and is queried and cached.
                var boardLabels = labelCache[boardId]
                if (boardLabels == null) {
                    boardLabels = HashMap()
                    labelCache[boardId] = boardLabels
                    val boardLabel = dbService.findBoardLabel(boardId, labelId)
                    if (boardLabel != null) {
                        boardLabels[labelId] = boardLabel
                        labelList.add(boardLabel)
                    }
                } else {
                    val boardLabel = boardLabels[labelId]
                    if (boardLabel != null) {
                        labelList.add(boardLabel)
                    } else {
                        val findBoardLabel = dbService.findBoardLabel(boardId, labelId)
                        if (findBoardLabel != null) {
                            boardLabels[labelId] = findBoardLabel
                            labelList.add(findBoardLabel)
                        }
                    }
                }
            }
            wrapperCallback.onResult(labelList)
        }
    }

    /**
     * 查询卡片成员
     */
    private fun loadMembers(ids: List<String>, callback: ResultListener<List<UserDTO>>) {
        // Uses ThreadHelper's pool. A null result from listUsers becomes an empty list, so
        // callbacks always get a non-null list.
        val wrapperCallback = ThreadCallback(callback)
        ThreadHelper.execute {
            val users = dbService.listUsers(ids.toMutableList())
            val avatars: MutableList<UserDTO> = ArrayList()
            if (users != null) {
                avatars.addAll(users)
            }
            wrapperCallback.onResult(avatars)
        }
    }

    /**
     * 绑定卡片封面
     */
    private fun bindCover(holder: BaseViewHolder, cardVO: CardVO) {
        // The click handler uses the CardVO captured at bind time. Before opening the viewer it
        // writes the card's board id and name onto the attachment, then shows a single-item list
        // at index 0. The preview statistic is recorded on every click, even when the card has no
        // attachment.
        val coverImg = findView(holder, R.id.iv_card_cover) as ImageView
        coverImg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val finalAttachmentVO = cardVO.attachmentDTO
                if (finalAttachmentVO != null) {
                    val activity = findActivity(context)
                    if (activity is FragmentActivity) {
                        val supportFragmentManager = activity.supportFragmentManager
                        if (supportFragmentManager != null) {
                            val helper = viewerHelper
                            finalAttachmentVO.boardId = cardVO.boardId
                            finalAttachmentVO.cardName = cardVO.name
                            helper
                                .show2(
                                    supportFragmentManager, listOf(finalAttachmentVO), 0,
                                    finalAttachmentVO.attachmentId,
                                    lookupNameOf(cardVO.boardId)
                                )
                                .show()
                        }
                    }
                }
                statisticsService.previewPicture(cardVO.boardId, cardVO.id, 0)
            }
        })
        // Forwards long presses so the cover does not swallow the item's long-click behavior.
        coverImg.setOnLongClickListener(LongClickForwarder(holder))

        // The stored width and height are used when both are positive. Otherwise the size is read
        // from the local file when a path exists. Otherwise setCoverSize gets non-positive sizes
        // and falls back to the minimum height. For loading, a local path is preferred over the
        // download URL.
        val attachmentVO = cardVO.attachmentDTO
        if (attachmentVO != null) {
            val hashCode = attachmentVO.attachmentId.hashCode().toLong()
            if (FileTypeUtils.isImage(attachmentVO.type)) {
                ImagePreviewHelper.getViewMap("page_main").put(hashCode, coverImg)
            }
            coverImg.visibility = View.VISIBLE
            val attachWidth = attachmentVO.width
            val attachHeight = attachmentVO.height
            val imgPath = attachmentVO.path
            if (attachWidth > 0 && attachHeight > 0) {
                setCoverSize(coverImg, attachWidth, attachHeight)
            } else {
                if (imgPath.isNullOrEmpty()) {
                    setCoverSize(coverImg, attachmentVO.width, attachmentVO.height)
                } else {
                    setCoverSizeFromFile(coverImg, imgPath)
                }
            }
            val model: Any?
            if (imgPath.isNullOrEmpty()) {
                model = attachmentVO.getSafeDownloadOSSUrl()
            } else {
                model = imgPath
            }
            loadCover(coverImg, model)
        } else {
            coverImg.visibility = View.GONE
        }
    }

    /**
     * 根据本地图片尺寸设置封面尺寸
     */
    private fun setCoverSizeFromFile(coverImg: View, imgPath: String) {
        // With inJustDecodeBounds set, only the image header is read and no bitmap is allocated.
        // An unreadable file leaves outWidth and outHeight at -1, which setCoverSize treats as the
        // minimum height.
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imgPath, options)
        setCoverSize(coverImg, options.outWidth, options.outHeight)
    }

    /**
     * 设置封面尺寸
     */
    private fun setCoverSize(coverImg: View, attachmentWidth: Int, attachmentHeight: Int) {
        // Scales the height so the image fills itemWidth at its own aspect ratio. The height is
        // clamped to the range 16dp to 180dp and rounded half up. Example: itemWidth 900 and an
        // image of 1200x800 give 600px; at density 3, 180dp is 540px, so the height becomes 540.
        val coverImgParams = coverImg.layoutParams
        val minSize = DensityUtils.dp2px(context, 16f)
        val maxSize = DensityUtils.dp2px(context, 180f)
        val height = (itemWidth * 1.0 / attachmentWidth) * attachmentHeight
        if (attachmentHeight > 0 && attachmentWidth > 0) {
            if (height < minSize) {
                coverImgParams.height = minSize
            } else if (height > maxSize) {
                coverImgParams.height = maxSize
            } else {
                coverImgParams.height = (height + 0.5).toInt()
            }
        } else {
            coverImgParams.height = minSize
        }
        coverImgParams.width = itemWidth
        coverImg.layoutParams = coverImgParams
    }

    /**
     * Uses the same drawable as placeholder and error image. Center crop runs before the 4dp
     * rounded corners, so the corners are cut on the cropped bounds.
     */
    private fun loadCover(coverImg: ImageView, o: Any?) {
        com.bumptech.glide.Glide.with(context)
            .load(o)
            .placeholder(R.drawable.icon_default_spuare_round_corner_10)
            .error(R.drawable.icon_default_spuare_round_corner_10)
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
            .transform(
                *arrayOf(
                    com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                    RoundedCornersTransformation(DensityUtils.dp2px(context, 4f))
                )
            )
            .into(coverImg)
    }

    /**
     * 绑定头像
     */
    private fun bindAvatars(holder: BaseViewHolder, vo: CardVO): Boolean {
        // A fresh adapter on every bind drops avatars left over from a previously bound card. The
        // spacing decoration is added only while none exists, so reused holders do not stack
        // spacing. The row's tag is set to the card id for MembersLoadCallback to check. Only the
        // first avatarLimit ids are requested.
        val ids = vo.memberAIds
        val recyclerView = findView(holder, R.id.rv_avatar) as RecyclerView
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        if (recyclerView.itemDecorationCount == 0) {
            val spaceDecoration: LinearSpacingItemDecoration.Builder = LinearSpacingItemDecoration.newBuilder()
            spaceDecoration.setSpacing(DensityUtils.dp2px(context, 5f))
            spaceDecoration.setOrientation(0)
            spaceDecoration.setIncludeEdge(false)
            val decoration: LinearSpacingItemDecoration = spaceDecoration.build()
            recyclerView.addItemDecoration(decoration)
        }

        // Passes touches on the avatar row to the item view, so taps and drags on the row still
        // reach the card.
        recyclerView.setOnTouchListener(TouchForwarder(holder))
        val adapter = GroupMemberAvatarAdapter()
        recyclerView.adapter = adapter
        if (ids.isNullOrEmpty()) {
            recyclerView.tag = null
            recyclerView.visibility = View.GONE
            return false
        } else {
            recyclerView.tag = vo.id
            val userIds: List<String>
            if (ids.size > avatarLimit) {
                userIds = ids.subList(0, avatarLimit)
            } else {
                userIds = ids
            }
            loadMembers(userIds, MembersLoadCallback(recyclerView, vo, adapter))
            return true
        }
    }

    /**
     * 绑定标签区域
     */
    private fun bindLabels(holder: BaseViewHolder, cardVO: CardVO): Boolean {
        // The tag holds the card id while a load is pending and is cleared when there are no
        // labels. The callback uses it to drop results for a card this view no longer shows.
        val labelTV = findView(holder, R.id.tv_card_label) as KBUISingleFloatTextView

        val labelIds = cardVO.labelIds
        if (labelIds.isNullOrEmpty()) {
            labelTV.tag = null
            labelTV.visibility = View.GONE
            return false
        }
        labelTV.tag = cardVO.id
        val boardId = cardVO.boardId
        loadLabels(boardId, labelIds, object : ResultListener<List<BoardLabelDTO>?>() {
            public override fun onResult(resultCallback: List<BoardLabelDTO>?) {
                // If no labels resolve, the view is hidden while it still shows this card.
                if (resultCallback.isNullOrEmpty()) {
                    if (labelTV.tag == cardVO.id) {
                        labelTV.visibility = View.GONE
                    }
                    return
                }
                val tag = labelTV.tag
                if (tag == null || tag != cardVO.id) {
                    return
                }
                // A null label name becomes an empty string; each label becomes a pair of name and
                // color for the view.
                val labels = ArrayList(resultCallback.map { item: BoardLabelDTO -> Pair(item.name ?: "", item.color) })
                labelTV.visibility = View.VISIBLE
                labelTV.setTotalWidth(itemWidth)
                labelTV.setLabels(labels)
            }
        })
        return true
    }

    /**
     * 绑定基础信息区域
     */
    private fun bindBaseInfo(holder: BaseViewHolder, vo: CardVO): Boolean {
        // 是否显示，同时决定下一个图标前是否留出间距
        var isShow = false
        // Set when the day offset is more than one day either way; the comment count uses it to
        // decide on a line break.
        var needBr = false
        // Cleared first so a reused holder never keeps the previous card's text while this card
        // builds its own.
        val baseInfoTV = findView(holder, R.id.tv_base_info) as TextView
        baseInfoTV.visibility = View.GONE
        baseInfoTV.text = null

        val dueDateSb = SpannableStringBuilder()
        var dueDateColor = R.color.text_color_030E2C_45
        var dueDateInfo: String? = null
        if (vo.isCompleted) {
            dueDateInfo = "已完成"
            isShow = true
            dueDateColor = R.color.card_completed_color
        } else {
            if (vo.gmtDeadline > 0) {
                isShow = true
                // 时间数据
                dueDateInfo = DateUtil.formatRelativeDate(vo.gmtDeadline)
                // Only branch rules are relied on here: index 0 selects the outer case and index 1
                // the inner case.
                val offsets = DateUtil.getDayOffsets(vo.gmtDeadline)
                val totalDay = offsets[0]
                val dayDiff = offsets[1]
                // With both offsets 0, the current time against the deadline picks the soon color
                // (not yet passed) or the overdue color. A negative index 1 picks the soon color
                // when the deadline is at most 86,400,000 ms (24 hours) away, and the default
                // color otherwise. A positive index 1 is overdue. A negative index 0 is overdue,
                // and a positive one keeps the default.
                if (totalDay == 0) {
                    needBr = dayDiff > 1 || dayDiff < -1
                    if (dayDiff == 0) {
                        val diff = AppContext.getCurrentTime() - vo.gmtDeadline
                        dueDateColor = if (diff < 0) {
                            // 还未逾期
                            R.color.deadline_soon_overdue_color
                        } else {
                            R.color.deadline_overdue_color
                        }
                    } else {
                        if (dayDiff < 0) {
                            val diff = vo.gmtDeadline - AppContext.getCurrentTime()
                            dueDateColor = if (diff <= 24 * 60 * 60 * 1000) {
                                R.color.deadline_soon_overdue_color
                            } else {
                                R.color.text_color_030E2C_45
                            }
                        } else {
                            dueDateColor = R.color.deadline_overdue_color
                        }
                    }
                } else if (totalDay < 0) {
                    dueDateColor = R.color.deadline_overdue_color
                }
            }
        }
        if (dueDateInfo != null) {
            // The icon is tinted with the same color as the date text that follows it, so both
            // change together.
            val iconDueDeadline = if (vo.isCompleted) context.resources.getDrawable(R.drawable.icon_card_finished, null) else context.resources.getDrawable(R.drawable.icon_card_time, null)
            iconDueDeadline?.setColorFilter(ContextCompat.getColor(context, dueDateColor), PorterDuff.Mode.SRC_ATOP)
            appendIcon(dueDateSb, iconDueDeadline, false, null, true)
            val start = dueDateSb.length
            dueDateSb.append(dueDateInfo)
            dueDateSb.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, dueDateColor)), start, dueDateSb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Reminder and repeat icons appear only next to an open card's date. Here isShow is
            // already true, so they get a left gap.
            if (!vo.isCompleted && vo.remindMinutes >= 0) {
                val iconRemind = context.resources.getDrawable(R.drawable.icon_card_remind, null)
                appendIcon(dueDateSb, iconRemind, isShow, null, false)
            }
            if (!vo.isCompleted && vo.repeatMethod != "never") {
                val iconRepeat = context.resources.getDrawable(R.drawable.icon_card_repeat, null)
                appendIcon(dueDateSb, iconRepeat, isShow, null, false)
            }
        }
        // Each later section adds a left gap only if something is already on the line, then marks
        // the line as shown.
        if (!vo.description.isNullOrBlank()) {
            val iconDesc = context.resources.getDrawable(R.drawable.icon_card_description, null)
            appendIcon(dueDateSb, iconDesc, isShow, null, false)
            isShow = true
        }
        val todoIds = vo.todoIds
        if (todoIds != null) {
            if (todoIds.isNotEmpty()) {
                val todoList: MutableList<CardToDoDTO> = ArrayList()
                for (todoId in vo.todoIds) {
                    // To-do lists are read synchronously from the database on the binding thread,
                    // once per to-do id.
                    val checkList = dbService.listCardToDos(vo.id, todoId)
                    if (checkList != null) {
                        todoList.addAll(checkList)
                    }
                }
                // Index 0 counts completed items and index 1 counts all items. Example: 5 items
                // with 2 completed show "2/5"; no items skip the icon.
                val checkInfo = IntArray(2)
                if (todoList.isNotEmpty()) {
                    checkInfo[1] = todoList.size
                    checkInfo[0] = todoList.count { item: CardToDoDTO -> item.isComplete }
                }
                if (checkInfo[1] > 0) {
                    val iconChecklist = context.resources.getDrawable(R.drawable.icon_card_checklist, null)
                    appendIcon(dueDateSb, iconChecklist, isShow, "${checkInfo[0]}/${checkInfo[1]}", false)
                    isShow = true
                }
            }
        }
        if (!vo.relations.isNullOrEmpty()) {
            val iconRelations = context.resources.getDrawable(R.drawable.icon_card_associate, null)
            appendIcon(dueDateSb, iconRelations, isShow, vo.relations.size.toString(), false)
            isShow = true
        }
        if (!vo.attachments.isNullOrEmpty()) {
            val iconDrawable = context.resources.getDrawable(R.drawable.icon_card_annex, null)
            appendIcon(dueDateSb, iconDrawable, isShow, vo.attachments.size.toString(), false)
            isShow = true
        }
        // The comments icon wraps to a new line only when needBr is set and the card is watched
        // with a description, to-dos and attachments all present. After a wrap the icon gets no
        // left gap.
        if (vo.commentCount > 0) {
            // 换行
            val hasSections = vo.isWatched && !vo.description.isNullOrEmpty()
                && !vo.todoIds.isNullOrEmpty() && !vo.attachments.isNullOrEmpty()
            val br = needBr && hasSections
            if (br) {
                dueDateSb.append("\n")
            }
            // Counts above 99 are capped as "99+".
            val commentInfo = if (vo.commentCount > 99) "99+" else "" + vo.commentCount
            val needSpace = if (br) false else isShow
            val iconComment = context.resources.getDrawable(R.drawable.icon_card_comment, null)
            appendIcon(dueDateSb, iconComment, needSpace, commentInfo, false)
            isShow = true
        }

        baseInfoTV.text = dueDateSb
        if (isShow) {
            baseInfoTV.visibility = View.VISIBLE
        } else {
            baseInfoTV.visibility = View.GONE
        }
        // The caller uses this to decide whether the card is left without details after a partial
        // refresh.
        return isShow
    }

    /**
     * 追加图标及其后的文字
     */
    private fun appendIcon(
        builder: SpannableStringBuilder,
        drawable: Drawable,
        needSpace: Boolean = false,
        text: String? = null,
        keepRightMargin: Boolean = false
    ) {
        // The left gap is 8dp when requested. The right gap is 2dp when forced or when text
        // follows, so the icon never touches its label.
        val marginLeft = if (needSpace) QMUIDisplayHelper.dp2px(context, 8) else 0
        val marginRight = if (keepRightMargin) QMUIDisplayHelper.dp2px(context, 2) else if (text.isNullOrEmpty()) 0 else QMUIDisplayHelper.dp2px(context, 2)
        val start = builder.length
        // The six-character placeholder is covered by the image span set over start to start+6, so
        // that length has to match the placeholder text.
        builder.append("[icon]")
        // Gives the drawable its intrinsic size so the span has bounds to draw within.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        builder.setSpan(com.qmuiteam.qmui.span.QMUIMarginImageSpan(drawable, -100, marginLeft, marginRight), start, start + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        if (!text.isNullOrEmpty()) {
            builder.append(text)
        }
    }

    /**
     * 绑定名称
     */
    private fun bindName(holder: BaseViewHolder, vo: CardVO) {
        // Completed cards use the lighter 45 color and open cards the 85 color.
        val nameTV = findView(holder, R.id.tv_card_name) as TextView?
        if (nameTV != null) {
            if (vo.isCompleted) {
                nameTV.setTextColor(ContextCompat.getColor(context, R.color.text_color_030E2C_45))
            } else {
                nameTV.setTextColor(ContextCompat.getColor(context, R.color.text_color_030E2C_85))
            }
            // Click and long click are passed to the item view, so tapping the name behaves like
            // tapping the card. The long-click handler always reports the event as consumed.
            nameTV.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    holder.itemView.performClick()
                }
            })
            nameTV.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    holder.itemView.performLongClick()
                    return true
                }
            })
            nameTV.text = vo.name
        } else {
            QtLog.d("TextView is null.")
        }
    }

    /**
     * True if any of these fields is set: completed, deadline, watched, description, to-dos,
     * attachments, comments. Labels and members are not checked. Example: a card whose only data
     * is commentCount 3 returns true.
     */
    private fun hasDetails(cardVO: CardVO): Boolean {
        val hasDetails = (cardVO.isCompleted
            || (cardVO.gmtDeadline > 0)
            || cardVO.isWatched
            || !cardVO.description.isNullOrEmpty()
            || !cardVO.todoIds.isNullOrEmpty()
            || !cardVO.attachments.isNullOrEmpty()
            || cardVO.commentCount > 0)
        return hasDetails
    }

    /**
     * 沿 ContextWrapper 向上查找 Activity
     */
    private fun findActivity(context: Context?): Activity? {
        // Unwraps ContextWrapper layers recursively. Returns null when the chain ends without an
        // Activity, and in that case the cover click opens no viewer.
        if (context == null) {
            return null
        }
        if (context is Activity) {
            return context
        }
        if (context is ContextWrapper) {
            return findActivity(context.baseContext)
        }
        return null
    }

    /**
     * 将头像列表的触摸事件转发给列表项
     */
    private class TouchForwarder(private val holder: BaseViewHolder) : View.OnTouchListener {
        /**
         * Returns the item view's own result, so the avatar row consumes exactly the events that
         * the item consumes.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            return holder.itemView.onTouchEvent(event)
        }
    }

    /**
     * 查询出成员后 设置头像
     */
    private class MembersLoadCallback(private val rvAvatar: RecyclerView, private val vo: CardVO, private val adapter: GroupMemberAvatarAdapter) : ResultListener<List<UserDTO>>() {
        /**
         * Ignores results when the row's tag was cleared or now holds another card's id. An empty
         * result hides the row.
         */
        public override fun onResult(userDTOS: List<UserDTO>) {
            val cardId = rvAvatar.tag
            if (cardId == null || cardId != vo.id) {
                return
            }
            rvAvatar.visibility = if (userDTOS.isEmpty()) View.GONE else View.VISIBLE
            adapter.setList(userDTOS)
        }
    }

    /**
     * 将封面的长按事件转发给列表项
     */
    private class LongClickForwarder(private val holder: BaseViewHolder) : View.OnLongClickListener {
        /**
         * Returns the item's long-click result, so the cover consumes the press only when the item
         * handles it.
         */
        override fun onLongClick(v: View?): Boolean {
            return holder.itemView.performLongClick()
        }
    }

    /**
     * 新增成员后 追加头像
     */
    private class AddedMemberCallback(private val recyclerView: RecyclerView) : ResultListener<List<UserDTO>>() {
        /**
         * Appends just the first user, which is the single member requested by
         * updatePayloadAvatars. It does nothing if the row's adapter is not a
         * GroupMemberAvatarAdapter.
         */
        override fun onResult(userDTOS: List<UserDTO>) {
            if (userDTOS.isNotEmpty()) {
                val adapter = recyclerView.adapter
                if (adapter != null && adapter is GroupMemberAvatarAdapter) {
                    recyclerView.visibility = View.VISIBLE
                    adapter.addData(userDTOS[0])
                }
            }
        }
    }
}
