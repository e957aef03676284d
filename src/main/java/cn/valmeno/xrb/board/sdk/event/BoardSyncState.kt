package cn.valmeno.xrb.board.sdk.event

class BoardSyncState(val index: Int, val boardId: String, accountId: String) {

    /**
     * isLoaded starts false; it is true when the member change concerns the current account.
     */
    var isLoaded: Boolean = false

    /**
     * The role given to an added member.
     */
    var role: String? = null

    // The account id keeps its constructor value; assignments are ignored.
    var accountId: String = accountId
        set(value) {}
}
