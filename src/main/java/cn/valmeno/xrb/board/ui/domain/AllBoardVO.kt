/*
 * Pairs a list of boards with a hasMore flag, false by default, that tells whether more boards
 * remain.
 */
package cn.valmeno.xrb.board.ui.domain

import cn.valmeno.xrb.board.sdk.model.BoardDTO

class AllBoardVO constructor(
    var boardVOList: List<BoardDTO>,
    var hasMore: Boolean = false
)
