/*
 * Maps an account's place in a board to a role string by checking the admin list, then members,
 * then observers. A null board, or an account found in no list, yields "observer".
 */
package cn.valmeno.xrb.board.ui.helper

import cn.valmeno.xrb.board.sdk.model.BoardDTO

object MemberRoleResolver {

    fun resolveMemberRole(dto: BoardDTO?, accountId: String): String {
        var role = "observer"
        if (dto != null) {
            role = if (dto.adminIds.contains(accountId)) {
                "admin"  // 管理员
            } else if (dto.memberAIds.orEmpty().contains(accountId)) {
                "member"  // 普通成员A
            } else if (dto.observerAIds.contains(accountId)) {
                "observer"  // 观察者
            } else {
                "observer"
            }
        }
        return role
    }
}
