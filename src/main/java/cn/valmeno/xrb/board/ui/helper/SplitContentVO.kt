package cn.valmeno.xrb.board.ui.helper

/**
 * Equality and hashCode compare both content and type.
 */
data class SplitContentVO (
    val content: String,
    val type: Int
)
