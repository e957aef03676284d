/*
 * Holds one activity entry for a board, optionally tied to a card. The body fields are for display
 * and are set after construction, so data-class equality, hashing and copy ignore them.
 */
package cn.valmeno.xrb.board.sdk.model

data class ActivityDTO(
    var id: String,
    var boardId: String,
    var cardId: String? = null,
    var accountId: String,
    var operationType: Int,
    var gmtCreate: Long,
    var param: List<String>?
) {
    var operationAvatarUrl: String? = null
    var operationName: String = ""
    var isLogoutAccount: Boolean = false

    var renderContent: CharSequence? = null
}
