/*
 * Forwards the board id and theme update to BoardConverter.handleKanbanThemeUpdate and returns its
 * Boolean; its type fits BoardThemeUpdateDispatcher's block parameter.
 */
package cn.valmeno.xrb.board.service.impl

import cn.valmeno.xrb.board.service.converter.BoardConverter
import im.valmeno.xrb.msg.mo.kanban.KanbanThemeUpdateMO

internal class BoardThemeUpdateHandler(private val converter: BoardConverter) : (String, KanbanThemeUpdateMO) -> Boolean {
    override fun invoke(boardId: String, mo: KanbanThemeUpdateMO) = converter.handleKanbanThemeUpdate(boardId, mo)
}
