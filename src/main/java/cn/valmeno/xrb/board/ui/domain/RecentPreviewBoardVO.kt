/*
 * Wraps a reassignable list of board DTOs, so the whole list can be swapped at once.
 */
package cn.valmeno.xrb.board.ui.domain

import cn.valmeno.xrb.board.sdk.model.BoardDTO

class RecentPreviewBoardVO(
    var boardVOList: List<BoardDTO>
)
