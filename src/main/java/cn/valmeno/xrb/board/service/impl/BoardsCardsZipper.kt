/*
 * Reduces the board and card sync results to a pair of flags saying whether each list is
 * non-empty, for observeBoardFlags.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.sdk.model.BoardDTO
import cn.valmeno.xrb.board.sdk.model.CardDTO

import io.reactivex.functions.BiFunction

internal object BoardsCardsZipper : BiFunction<List<BoardDTO>, List<CardDTO>, Pair<Boolean, Boolean>> {
    override fun apply(boards: List<BoardDTO>, cards: List<CardDTO>): Pair<Boolean, Boolean> {
        return boards.isNotEmpty() to cards.isNotEmpty()
    }

}
