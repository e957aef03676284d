/*
 * Shows boards as a grouped list: each RootNode2 becomes a group whose header shows its title, and
 * whose children are either board rows (view type 5, when the child carries a BoardDTO) or create
 * entries (type 6). Binding a board row fills in color, date, name and star, then picks up to four
 * user ids and loads them on a ThreadHelper task through a lazily resolved UserService. The avatar
 * RecyclerView is tagged with the board id before the load starts. GroupAvatarLoadCallback applies
 * results only if the tag still matches, so a recycled row never receives another board's members.
 * Long-presses on board rows go to an ItemLongClickListener with positions worked out at press
 * time.
 */
package cn.valmeno.xrb.board.ui.adapter

import android.content.Context
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.service.callback.ResultListener
import cn.valmeno.xrb.base.service.callback.ThreadCallback
import cn.valmeno.xrb.base.service.locator.ServiceRouter
import cn.valmeno.xrb.base.service.thread.ThreadHelper
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.ui.helper.ColorUtil
import cn.valmeno.xrb.base.ui.helper.DateUtil
import cn.valmeno.xrb.base.ui.widget.decoration.LinearSpacingItemDecoration
import cn.valmeno.xrb.board.sdk.model.BoardDTO
import cn.valmeno.xrb.board.ui.R
import cn.valmeno.xrb.board.ui.adapter.group.GroupMemberAvatarAdapter
import cn.valmeno.xrb.board.ui.domain.node.RootNode2
import cn.valmeno.xrb.user.sdk.UserDTO
import cn.valmeno.xrb.user.sdk.UserService
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.donkingliang.groupedadapter.holder.BaseViewHolder

/**
 * Grouped list with one group per RootNode2: a title header, children that are either a board row
 * or a create entry, and never a footer. serviceToken picks the UserService that board rows load
 * member avatars from.
 */
class GroupKanbanAdapter2   constructor(context: Context, private val serviceToken: String) :
    GroupedRecyclerViewAdapter(context) {


    /**
     * Empty until assigned, so the adapter reports no groups before data arrives.
     */
    private var  rootNodes:List<RootNode2> = emptyList()

    /**
     * Read twice: at bind time to decide whether a board row gets a long-click handler at all, and
     * again inside the handler, so a listener that is null by press time makes the press return
     * false.
     */
    private  var  longClickListener: ItemLongClickListener? = null

    /**
     * Receives the group and child index of a pressed board row; the returned Boolean becomes the
     * long-click result, and true consumes the press.
     */
    interface ItemLongClickListener {
        fun onItemLongClick(
            adapter: GroupedRecyclerViewAdapter,
            holder: BaseViewHolder,
            gPosition: Int,
            cPosition: Int
        ): Boolean
    }

    /**
     * Resolved from serviceToken on first use and then reused for every load; that first use
     * happens inside a ThreadHelper task started by loadUsers.
     */
    private val userServiceLazy = lazy { ServiceRouter.getService(serviceToken, UserService::class.java) }


    override fun getHeaderLayout(viewType: Int): Int {
            return R.layout.item_node_group_kanban_header
    }

    override fun getGroupCount(): Int {
        return rootNodes.size
    }

    override fun getChildLayout(viewType: Int): Int {

        // getChildViewType returns only 5 or 6, so the create layout serves exactly the children
        // without a BoardDTO.
        if (viewType==5)
            return R.layout.item_node_group_kanban
        return R.layout.item_node_group_kanban_create
    }

    override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
        val itemKanbanNodes =rootNodes[groupPosition].childNode!!
        val itemKanbanNode =itemKanbanNodes[childPosition]
        val boardDTO = itemKanbanNode.boardDTO
        // Type 5 when the child carries a BoardDTO, 6 otherwise; for example, two boards followed
        // by an entry with a null board give the types 5, 5, 6.
        return if(boardDTO!=null) {
            5
        } else 6
    }

    override fun onBindChildViewHolder(holder: BaseViewHolder, groupPosition: Int, childPosition: Int) {

        // Derived again from the data instead of read from the holder; type 6 children match no
        // branch and bind nothing.
        val viewType = getChildViewType(groupPosition, childPosition)

        when(viewType){
            5->{
                //长按事件
                if (longClickListener != null) {
                    holder.itemView.setOnLongClickListener {
                        val listener = longClickListener
                        if (listener != null) {
                            // Positions come from layoutPosition at press time, not from the
                            // bind-time arguments, so a row that moved after binding still reports
                            // its current group and child index.
                            val gPosition = getGroupPositionForPosition(holder.layoutPosition)
                            val cPosition = getChildPositionForPosition(gPosition, holder.layoutPosition)
                            // Out-of-range results, such as those from a layoutPosition of -1,
                            // fall through to false, so the press is not consumed.
                            if (gPosition >= 0 && gPosition < mStructures.size && cPosition >= 0 && cPosition < mStructures[gPosition].childrenCount) {
                                return@setOnLongClickListener listener
                                    .onItemLongClick(
                                        this, holder,
                                        gPosition,
                                        cPosition
                                    )
                            }
                        }
                        false
                    }
                }

                val itemKanbanNodes =rootNodes[groupPosition].childNode
                val itemKanbanNode =itemKanbanNodes?.get(childPosition)
                val boardDTO = itemKanbanNode?.boardDTO
                if(boardDTO!=null){
                    (holder.get(R.id.iv_board_color) as ImageView?)?.let { iv ->
                        iv.setColorFilter(
                            ColorUtil.opaqueColor(
                                boardDTO.themeColor
                            )
                        )
                    }
                    holder.setText(R.id.tv_create_time, DateUtil.formatDate(boardDTO.gmtCreate))
                    holder.setText(R.id.tv_board_name,boardDTO.name)
                    holder.setVisible(R.id.iv_star, boardDTO.isStar)
                    //成员加载
                    bindMembers(holder,boardDTO)
                }

            }


        }

    }

    /**
     * Left empty because hasFooter is false for every group, which matches the 0 returned by
     * getFooterLayout.
     */
    override fun onBindFooterViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
        // do nothing
    }

    override fun getChildrenCount(groupPosition: Int): Int {
       // A group whose childNode is null counts as having zero children.
       return rootNodes[groupPosition].childNode?.size?:0
    }

    override fun onBindHeaderViewHolder(holder: BaseViewHolder?, groupPosition: Int) {
        holder?.let {
            it.setText(R.id.tv_header_title,rootNodes[groupPosition].title)
        }

    }

    override fun getFooterLayout(viewType: Int): Int {
        return 0
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return false
    }

    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }


    /**
     * Takes at most three admin ids, then all member and observer ids, and keeps the first four of
     * the combined list; for example, 5 admins, 2 members and 1 observer give 3 + 2 + 1 = 6 ids,
     * cut to the three admins plus the first member.
     */
    private fun bindMembers(holder: BaseViewHolder?, item: BoardDTO) {
        holder?.let {
            val (rvAvatar, avatarAdapter) = setupAvatarRecycler(it)
            // Set before the asynchronous load; GroupAvatarLoadCallback compares it with the board
            // id when results arrive and drops them if the view has been rebound to another board
            // in the meantime.
            rvAvatar.tag = item.id

            // 加载前三个管理员
            val adminIds = if (item.adminIds.size > 3) {
                item.adminIds.subList(0, 3)
            } else {
                item.adminIds
            }

            // 加载成员
            val asIds = item.memberAIds?: emptyList<String>()

            // 加载观察者
            val obIds = item.observerAIds

            val totalIds = adminIds + asIds + obIds

            val ids = if (totalIds.size > 4) {
                totalIds.subList(0, 4)
            } else {
                totalIds
            }

            // Only starts the load; the avatar list is filled later by the callback, not during
            // this bind.
            loadUsers(ids, GroupAvatarLoadCallback(rvAvatar, avatarAdapter, this, item))

        }
    }

    /**
     * 初始化 recyclerView 结构
     */
    private fun setupAvatarRecycler(holder: BaseViewHolder)
            : Pair<RecyclerView, GroupMemberAvatarAdapter> {
        val rvAvatar = holder.get(R.id.rv_avatar) as RecyclerView
        rvAvatar.setHasFixedSize(true)
        rvAvatar.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        // Checked because the same RecyclerView is bound again when its row is recycled; without
        // the check, each bind would add another 5dp spacing decoration.
        if (rvAvatar.itemDecorationCount == 0) {
            val builder = LinearSpacingItemDecoration.newBuilder()
            builder.setSpacing(DensityUtils.dp2px(mContext, 5f))
            builder.setOrientation(0)
            builder.setIncludeEdge(false)
            rvAvatar.addItemDecoration(builder.build())
        }
        // An existing GroupMemberAvatarAdapter is kept across binds so that only its list changes;
        // a missing or different adapter is replaced.
        if (rvAvatar.adapter == null || rvAvatar.adapter !is GroupMemberAvatarAdapter) {
            rvAvatar.adapter = GroupMemberAvatarAdapter()
        }
        val avatarAdapter = rvAvatar.adapter as GroupMemberAvatarAdapter
        return Pair(rvAvatar, avatarAdapter)
    }

    /**
     * Fetches users synchronously inside a ThreadHelper task and passes them on through a
     * ThreadCallback wrapper; a null result from the service becomes an empty list, so the
     * callback always receives a list.
     */
    private fun loadUsers(ids: List<String>, callback: ResultListener<List<UserDTO>>) {
        val cb: ResultListener<List<UserDTO>> = ThreadCallback(callback)
        ThreadHelper.execute {
            val members = getUserService().obtainUsersSync(ids) ?: emptyList<UserDTO>()
            cb.onResult(members)
        }
    }

    private fun getUserService(): UserService {
        return userServiceLazy.value
    }

    class GroupAvatarLoadCallback(
        private val rvAvatar: RecyclerView,
        private val avatarAdapter: GroupMemberAvatarAdapter,
        owner: GroupKanbanAdapter2,
        private val item: BoardDTO
    ) : ResultListener<List<UserDTO>>() {
        /**
         * Ignores the result when the tag is null or holds another board's id; an empty result for
         * the matching board still replaces the list.
         */
        override fun onResult(result: List<UserDTO>) {
            rvAvatar.tag?.let {
                if (it == item.id) {
                    avatarAdapter.setList(result)
                }
            }
        }
    }
}
