/*
 * Names a label id on a board's card, plus an Int index.
 */
package cn.valmeno.xrb.board.sdk.event

class CardLabelEvent(val index: Int, val boardId: String, val cardId: String, val labelId: String)
