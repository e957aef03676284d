/*
 * Lists boards with one layout per item: convert fills in color, name, the formatted creation date
 * and star, then bindAvatars picks up to four user ids and loads them on a ThreadHelper task
 * through a lazily resolved UserService. Each bind creates a fresh avatar adapter and tags the
 * avatar RecyclerView with the board id. AvatarLoadCallback shows, fills or hides the strip only
 * while that tag still matches. Taps on the quick-operation icon are reported through the
 * library's child-click mechanism.
 */
package cn.valmeno.xrb.board.ui.adapter

import android.view.MotionEvent
import android.view.View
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
import cn.valmeno.xrb.user.sdk.UserDTO
import cn.valmeno.xrb.user.sdk.UserService
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

open class KanbanHomeStarAdapter  constructor(data: MutableList<BoardDTO>?, val token: String?) :
    BaseQuickAdapter<BoardDTO, BaseViewHolder>(R.layout.item_board_info_view,data) {


    init{
        // Registers iv_quick_opr so that taps on it are delivered to the adapter's child click
        // listener.
        this.addChildClickViewIds(R.id.iv_quick_opr)
    }

    protected override fun convert(helper: BaseViewHolder, item: BoardDTO) {
        helper.getView<ImageView>(R.id.iv_board_color)
            .setColorFilter(ColorUtil.opaqueColor(item.themeColor))
        helper.setText(R.id.tv_board_name, item.name)
        // The formatted date is placed into the board_create_time string resource rather than
        // shown on its own.
        helper.setText(
            R.id.tv_create_time,
            context.getString(
                R.string.board_create_time,
                DateUtil.formatDate(item.gmtCreate)
            )
        )
        helper.setVisible(R.id.iv_star, item.isStar)
        bindAvatars(helper, item)
    }


    /**
     * Keeps at most three admin ids, then all member and observer ids, capped at four in total;
     * for example, 2 admins, a null member list and 3 observers give 5 ids, cut to both admins
     * plus two observers.
     */
    private fun bindAvatars(holder: BaseViewHolder, item: BoardDTO) {
        val rvAvatar:RecyclerView = holder.getView(R.id.rv_avatar)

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

        var ids = if (totalIds.size > 4) {
            totalIds.subList(0, 4)
        } else {
            totalIds
        }

        // With no ids the strip is hidden and no load starts; the next line makes it visible
        // again, because a recycled row may have been hidden by an earlier bind.
        if (ids == null || ids.isEmpty()) {
            rvAvatar.visibility = View.GONE
            return
        }
        rvAvatar.visibility = View.VISIBLE
        rvAvatar.setHasFixedSize(true)
        rvAvatar.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // Added only once per RecyclerView, so rebinding a recycled row does not stack spacing
        // decorations.
        if (rvAvatar.itemDecorationCount == 0) {
            val builder = LinearSpacingItemDecoration.newBuilder()
            builder.setSpacing(DensityUtils.dp2px(context, 5f))
            builder.setOrientation(0)
            builder.setIncludeEdge(false)
            rvAvatar.addItemDecoration(builder.build())
        }

        // Forwards every touch on the avatar strip to the row view, so pressing the avatars acts
        // like pressing the row; the value returned by onTouchEvent decides whether the strip
        // consumes the event.
        rvAvatar.setOnTouchListener{ v: View, event: MotionEvent ->
            holder.itemView.onTouchEvent(event)
        }
        // A new, empty adapter on each bind means avatars from the board previously shown in this
        // row do not appear while the load is running.
        val avatarAdapter = GroupMemberAvatarAdapter()
        rvAvatar.adapter = avatarAdapter
        rvAvatar.tag = item.id
        loadUsers(ids, AvatarLoadCallback(rvAvatar, item, avatarAdapter))

    }

    private fun loadUsers(ids: List<String>, callback: ResultListener<List<UserDTO>>) {
        val cb: ResultListener<List<UserDTO>> = ThreadCallback(callback)
        ThreadHelper.execute {
            val members: List<UserDTO> = getUserService().obtainUsersSync(ids) ?: emptyList<UserDTO>()
            cb.onResult(members)
        }
    }

    /**
     * Resolved from token on first access, which happens inside a ThreadHelper task; token may be
     * null and is passed on unchanged.
     */
    private val userServiceLazy = lazy { ServiceRouter.getService(token, UserService::class.java) }

    private fun getUserService(): UserService {
        return userServiceLazy.value
    }

    class AvatarLoadCallback(
        private val rvAvatar: RecyclerView,
        private val item: BoardDTO, private val avatarAdapter: GroupMemberAvatarAdapter
    ) :
        ResultListener<List<UserDTO>>() {
        /**
         * A null or empty result hides the strip, and a non-empty one shows it and fills the
         * adapter, but in both cases only if the tag still equals this board's id, so a row
         * rebound in the meantime is left alone.
         */
        override fun onResult(result: List<UserDTO>?) {
            if (result == null || result.isEmpty()) {
                if (rvAvatar.tag == item.id) {
                    rvAvatar.visibility = View.GONE
                }
            } else {
                rvAvatar.tag?.let {
                    if (it == item.id) {
                        rvAvatar.visibility = View.VISIBLE
                        avatarAdapter.setList(result)
                    }
                }
            }
        }
    }
}
