/*
 * Maps a user DTO to the UI user model by copying five fields. boardId, cardId and number keep
 * their defaults.
 */
package cn.valmeno.xrb.board.ui.domain

import cn.valmeno.xrb.user.sdk.UserDTO

fun UserDTO.toUserVO(): UserVO {
    return UserVO(accountId, banLiId, name, avatar, mobile)
}
