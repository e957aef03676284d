package cn.valmeno.xrb.board.sdk.event

class BoardSyncState(val index: Int, val boardId: String, accountId: String) {

    /**
     * loaded starts false and is the only field whose value callers can change.
     */
    var loaded: Boolean = false

    // The account id keeps its constructor value; assignments are ignored.
    var accountId: String = accountId
        set(value) {}
}
