/*
 * Carries a CardToDoDTO with its board id, card id and index.
 */
package cn.valmeno.xrb.board.sdk.event

import cn.valmeno.xrb.board.sdk.model.CardToDoDTO

class CardToDoEvent(val index: Int, val boardId: String, val cardId: String, val cardToDoDTO: CardToDoDTO)
