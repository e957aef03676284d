/*
 * Two list positions, each carrying a display label.
 */
package cn.valmeno.xrb.board.ui.facade

enum class PositionType(position: Int, val label: String) {
    TOP_OF_LIST(0, "列表顶端"), END_OF_LIST(1, "列表末尾")
}
