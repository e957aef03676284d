/*
 * Binds a board card in a group list with the board's color, creation date, name, star flag and up
 * to four member avatars. Cards are 160dp wide on tablets, fill the parent otherwise, and are
 * always 94dp high. Avatar ids come from at most three admins, then members, then observers, cut
 * to four in total. They are fetched on ThreadHelper through UserService and delivered via
 * ThreadCallback. Rows are recycled, so the board id is stored as the avatar list's tag and a
 * result is applied only if the tag still matches. UserService is resolved lazily from
 * ServiceRouter using the constructor token.
 */
package cn.valmeno.xrb.board.ui.adapter.node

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
import cn.valmeno.xrb.board.ui.adapter.group.GroupMemberAvatarAdapter
import cn.valmeno.xrb.board.ui.domain.node.ItemKanbanNode
import cn.valmeno.xrb.user.sdk.UserDTO
import cn.valmeno.xrb.user.sdk.UserService
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class GroupKanbanNodeProvider(private val serviceToken: String) : BaseNodeProvider() {
    override val layoutId: Int = R.layout.item_node_group_kanban
    override val itemViewType: Int = 52

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val viewHolder = super.onCreateViewHolder(parent, viewType)
        // The size is set after super creates the holder, so every card gets these dimensions
        // whatever the item layout declares.
        viewHolder.itemView.layoutParams.apply {
            this.width = if (DeviceUtils.isTablet(parent.context))
                DensityUtils.dp2px(parent.context, 160f)
            else ViewGroup.LayoutParams.MATCH_PARENT
            this.height = DensityUtils.dp2px(parent.context, 94f)
        }
        return viewHolder
    }

    /**
     * A payload rebind only casts the node; nothing on the card is refreshed.
     */
    override fun convert(helper: BaseViewHolder, item: BaseNode, payloads: List<Any>) {
        item as ItemKanbanNode
    }

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val node = item as ItemKanbanNode

        // If boardDTO is null, the views keep whatever a previous board bound into this recycled
        // row.
        node.boardDTO?.let {
            helper.getView<ImageView>(R.id.iv_board_color)
                .setColorFilter(ColorUtil.opaqueColor(it.themeColor))
            helper.setText(
                R.id.tv_create_time,
                context.getString(R.string.board_create_time, DateUtil.formatDate(it.gmtCreate))
            )
            helper.setText(R.id.tv_board_name, it.name)
            helper.setVisible(R.id.iv_star, it.isStar)
            bindMembers(helper, it)
        }
    }

    private fun bindMembers(helper: BaseViewHolder, boardDTO: BoardDTO) {
        val (rv, adapter) = initAvatarList(helper)
        rv.tag = boardDTO.id
        //选择前三个管理者
        val adminIds = if (boardDTO.adminIds.size > 3) {
            boardDTO.adminIds.subList(0, 3)
        } else {
            boardDTO.adminIds
        }
        // A null member list counts as empty; the observer ids are used as given.
        val memberAIds = boardDTO.memberAIds ?: listOf()
        val aIds = boardDTO.observerAIds

        // For example, 3 admins, 2 members and 1 observer give 6 ids, of which the first four are
        // shown: the three admins and the first member.
        val userIds = adminIds + memberAIds + aIds
        //最多展示四个头像
        val showIds = if (userIds.size > 4) {
            userIds.subList(0, 4)
        } else {
            userIds
        }
        loadMembers(showIds, object : ResultListener<List<UserDTO>>() {
            override fun onResult(members: List<UserDTO>) {
                //view重用校验id
                rv.tag?.let {
                    if (it == boardDTO.id) {
                        adapter.setList(members)
                    }
                }
            }
        })
    }

    private fun initAvatarList(helper: BaseViewHolder): Pair<RecyclerView, GroupMemberAvatarAdapter> {
        val rv = helper.getView<RecyclerView>(R.id.rv_avatar)
        rv.setHasFixedSize(true)
        rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The holder is reused across binds, so the 5dp spacing decoration is added only once
        // instead of piling up.
        if (rv.itemDecorationCount == 0) {
            val builder = LinearSpacingItemDecoration.builder()
            builder.setSpacing(DensityUtils.dp2px(rv.context, 5f))
            builder.setOrientation(RecyclerView.HORIZONTAL)
            builder.setIncludeEdge(false)
            rv.addItemDecoration(builder.build())
        }
        // An existing GroupMemberAvatarAdapter is kept, and a missing adapter or one of another
        // type is replaced.
        if (rv.adapter == null) {
            rv.adapter = GroupMemberAvatarAdapter()
        } else if (rv.adapter !is GroupMemberAvatarAdapter) {
            rv.adapter = GroupMemberAvatarAdapter()
        }
        return rv to rv.adapter as GroupMemberAvatarAdapter
    }

    private fun loadMembers(userIds: List<String>, callback: ResultListener<List<UserDTO>>) {
        val threadCallback = ThreadCallback(callback)
        ThreadHelper.execute {
            // A null lookup result becomes an empty list, which clears the avatars shown for this
            // board.
            threadCallback.onResult(userService.obtainUsersSync(userIds) ?: listOf())
        }
    }

    /**
     * Resolved on first access, which is the first avatar load.
     */
    private val userService: UserService by lazy {
        ServiceRouter.getService(serviceToken, UserService::class.java)
    }
}
