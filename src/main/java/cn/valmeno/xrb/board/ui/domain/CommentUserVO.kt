/*
 * Holds a comment author's account id, name and avatar; only banLiId is reassignable.
 */
package cn.valmeno.xrb.board.ui.domain

data class CommentUserVO(
    val accountId: String,
    var banLiId: String? = null,
    val name: String,
    val avatar: String,
    val isLogoutAccount: Boolean = false,
)
