/*
 * Carries a BoardDTO together with an Int index for listeners.
 */
package cn.valmeno.xrb.board.sdk.event

import cn.valmeno.xrb.board.sdk.model.BoardDTO

class BoardEvent(val index: Int, val boardDTO: BoardDTO)
