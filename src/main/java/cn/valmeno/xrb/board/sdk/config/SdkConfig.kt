package cn.valmeno.xrb.board.sdk.config

/** Limits of a card's contents. */
object SdkConfig {
    /** To-do lists one card holds at most. */
    const val MAX_TODO_COUNT = 30
}
