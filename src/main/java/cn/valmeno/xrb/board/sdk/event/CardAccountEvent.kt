/*
 * Links an account id to a board's card, plus an index.
 */
package cn.valmeno.xrb.board.sdk.event

class CardAccountEvent(val index: Int, val boardId: String, val cardId: String, val accountId: String)
