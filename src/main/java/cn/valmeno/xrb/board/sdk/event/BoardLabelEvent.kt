/*
 * Carries a BoardLabelDTO with its board id and an Int index.
 */
package cn.valmeno.xrb.board.sdk.event

import cn.valmeno.xrb.board.sdk.model.BoardLabelDTO

class BoardLabelEvent(val boardId: String, val index: Int, val boardLabelDTO: BoardLabelDTO) {
    companion object
}
