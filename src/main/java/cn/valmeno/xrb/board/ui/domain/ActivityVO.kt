/*
 * Holds one board activity; besides the constructor's record data, the display fields below start
 * empty or null and are set separately.
 */
package cn.valmeno.xrb.board.ui.domain

class ActivityVO constructor(
    var id: String,
    var boardId: String,
    var cardId: String? = null,
    var accountId: String,
    var operationType: Int,
    var gmtCreate: Long,
    var param: List<String>? = null
) {


    var operationName = ""
    var operationAvatarUrl : String? = null
    var isLogoutAccount : Boolean = false
    var renderContent: CharSequence? = null
}
