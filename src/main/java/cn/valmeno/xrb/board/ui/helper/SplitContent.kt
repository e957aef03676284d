/*
 * Holds one piece of text together with an integer that tags its type.
 */
package cn.valmeno.xrb.board.ui.helper

data class SplitContent (
    val content: String,
    val type: Int
)
