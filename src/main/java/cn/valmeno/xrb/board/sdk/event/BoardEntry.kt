/*
 * Wraps a replaceable BoardDTO with an optional name defaulting to null.
 */
package cn.valmeno.xrb.board.sdk.event

import cn.valmeno.xrb.board.sdk.model.BoardDTO

class BoardEntry(var boardDTO: BoardDTO, val name: String? = null)
