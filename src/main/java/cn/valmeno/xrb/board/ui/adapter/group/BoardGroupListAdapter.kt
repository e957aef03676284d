/*
 * Shows boards as cards, with a create tile for entries whose id is null. Each card shows the
 * board's color, name, creation date, star, a quick-operation button and up to four member
 * avatars. Avatars are fetched through UserService on a background thread and bound to a nested
 * horizontal list that is reused when the holder is recycled. setAdminOnly switches cards to a
 * mode that hides the star and shows the quick-operation button only for boards listing
 * serviceToken among their admin ids.
 */
package cn.valmeno.xrb.board.ui.adapter.group

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.service.callback.ResultListener
import cn.valmeno.xrb.base.service.callback.ThreadCallback
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.thread.ThreadHelper
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.service.utils.DeviceUtils
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.base.ui.helper.DateUtil
import cn.valmeno.xrb.base.ui.widget.decoration.LinearSpacingItemDecoration
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.user.sdk.UserDTO
import cn.valmeno.xrb.user.sdk.UserService
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class BoardGroupListAdapter(
    private val serviceToken: String,
    boards: MutableList<BoardDTO>? = null
) :
    BaseDelegateMultiAdapter<BoardDTO, BaseViewHolder>(boards) {
    /**
     * Resolved on first use, which happens inside the background task of loadMembers, so the
     * lookup runs on a worker thread.
     */
    private val userService: UserService by lazy {
        ServiceRouter.getService(
            serviceToken,
            UserService::class.java
        )
    }
    /**
     * Read during convert, so changing it affects only cards bound afterwards.
     */
    private var adminOnly = false

    init {
        // The delegate is set first so that getMultiTypeDelegate returns it and the two layouts
        // can be registered: 69 is a board card, 70 the create tile.
        setMultiTypeDelegate(ItemTypeDelegate())
        getMultiTypeDelegate()?.let {
            it.addItemType(69, R.layout.item_node_group_kanban)
                .addItemType(70, R.layout.item_node_group_kanban_create)
        }
        // Taps on the quick-operation icon are passed to the adapter's child click listener.
        addChildClickViewIds(R.id.iv_quick_opr)
    }


    /**
     * Overrides the layout params of each new holder. Tablets get a fixed 160 dp width and other
     * devices fill the parent; height is 94 dp in both cases.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = super.onCreateDefViewHolder(parent, viewType)
        val layoutParams = holder.itemView.layoutParams
        if (DeviceUtils.isTablet(context)) {
            layoutParams.width = DensityUtils.dp2px(context, 160f);

        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        layoutParams.height = DensityUtils.dp2px(context, 94f)
        return holder
    }

    fun setAdminOnly(boolean: Boolean){
        adminOnly = boolean
    }

    /**
     * Only board cards (type 69) are bound; the create tile stays as inflated.
     */
    override fun convert(holder: BaseViewHolder, item: BoardDTO) {
        when (holder.itemViewType) {
            69 -> {
                // In admin-only mode, the quick-operation icon shows only when serviceToken
                // appears in the board's adminIds.
                if (adminOnly){
                    holder.setVisible(R.id.iv_quick_opr, item.adminIds.contains(serviceToken))
                }else{
                    holder.setVisible(R.id.iv_quick_opr, true)
                }

                val viewColor: ImageView = holder.getView(R.id.iv_board_color)
                viewColor.setColorFilter(ColorUtil.opaqueColor(item.themeColor))
                holder.setText(R.id.tv_board_name, item.name)
                holder.setText(
                    R.id.tv_create_time,
                    context.getString(
                        R.string.board_create_time,
                        DateUtil.formatDate(item.gmtCreate)
                    )
                )
                val showStar = if (adminOnly) false else item.isStar
                holder.setVisible(R.id.iv_star, showStar)
                bindMembers(holder, item)
            }
        }
    }


    /**
     * Chooses the layout from the id: a board with a non-null id becomes a card (69), one with a
     * null id becomes the create tile (70).
     */
    private class ItemTypeDelegate : BaseMultiTypeDelegate<BoardDTO>() {
        override fun getItemType(data: List<BoardDTO>, position: Int): Int {
            return if (data[position].id != null) {
                69
            } else {
                70
            }
        }

    }


    /**
     * Holders are recycled, so the spacing decoration is added only when none exists, and the
     * avatar adapter only when a different adapter type is set. This keeps spacing from stacking
     * on rebinds.
     */
    private fun setupAvatarView(holder: BaseViewHolder): Pair<RecyclerView, GroupMemberAvatarAdapter> {
        val view: RecyclerView = holder.getView(R.id.rv_avatar)
        view.setHasFixedSize(true)
        view.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        if (view.itemDecorationCount == 0) {
            val builder = LinearSpacingItemDecoration.builder()
            builder.spacing(
                DensityUtils.dp2px(view.context, 5f)
            )
            builder.orientation(RecyclerView.HORIZONTAL)
            builder.includeEdge(false)
            view.addItemDecoration(builder.build())
        }
        if (view.adapter !is GroupMemberAvatarAdapter) {
            view.adapter = GroupMemberAvatarAdapter()
        }
        return Pair(view, view.adapter as GroupMemberAvatarAdapter)
    }

    /**
     * Runs the blocking obtainUsersSync through ThreadHelper and hands the result to the listener
     * via a ThreadCallback wrapper; a null result becomes an empty list.
     */
    private fun loadMembers(ids: List<String>, callback: ResultListener<List<UserDTO>>) {
        val callback = ThreadCallback(callback)
        ThreadHelper.execute {
            val data = userService.obtainUsersSync(ids) ?: emptyList()
            callback.onResult(data)
        }
    }

    /**
     * Tags the avatar list with the board id before the asynchronous load starts, so a result that
     * arrives after the holder was rebound to another board can be recognised and dropped.
     */
    private fun bindMembers(holder: BaseViewHolder, dto: BoardDTO) {
        val pair = setupAvatarView(holder)
        val avatarView = pair.first
        val avatarAdapter = pair.second
        avatarView.tag = dto.id
        //一个权限数量大于3的时候，获取前三个管理员
        val admins = if (dto.adminIds.size > 3) {
            dto.adminIds.subList(0, 3)
        } else {
            dto.adminIds
        }
        val members = dto.memberAIds ?: emptyList()
        val observers = dto.observerAIds

        val ids = admins + members + observers
        loadMembers(if (ids.size > 4) ids.subList(0, 4) else ids, object : ResultListener<List<UserDTO>>() {
            override fun onResult(members: List<UserDTO>) {
                val bindingId = avatarView.tag
                // Compares against the tag at delivery time, because the same view may by then
                // display another board.
                if (bindingId != null && bindingId == dto.id) {
                    avatarAdapter.setList(members)
                }
            }
        })
    }

}
