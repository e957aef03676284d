/*
 * Fills a card's member avatar list once its users have loaded, and ignores empty results and
 * results that arrive for a recycled row.
 */
package cn.valmeno.xrb.board.ui.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.valmeno.xrb.base.service.callback.ResultListener
import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO
import cn.valmeno.xrb.board.ui.adapter.group.GroupMemberAvatarAdapter
import cn.valmeno.xrb.user.sdk.UserDTO

class MemberLoadCallback(
    private val rv: RecyclerView,
    private val item: ComplexCardDTO,
    private val adapter: GroupMemberAvatarAdapter
) : ResultListener<List<UserDTO>>() {
    override fun onResult(userList: List<UserDTO>) {
        if (userList.isEmpty()) {
            return
        }
        // check vh
        val holderTag = rv.tag
        // bindMemberAvatars writes the card id into rv.tag on every bind, so a different tag means
        // the row now shows another card.
        if (holderTag == null || holderTag != item.id) {
            return
        }
        rv.visibility = View.VISIBLE
        adapter.setList(userList)
    }
}
