/*
 * Pairs a BoardDTO with a Boolean flag that defaults to true.
 */
package cn.valmeno.xrb.board.sdk.event

import cn.valmeno.xrb.board.sdk.model.BoardDTO

class BoardFlagEvent(val boardDTO: BoardDTO, val flag: Boolean = true)
