/*
 * Maps a RecentKanban to its database row, converting time with toLong to fit the Long field.
 */
@file:JvmName("RecentKanbanDOKt")

package cn.valmeno.xrb.board.service.model.db

import im.valmeno.xrb.http.kanban.RecentKanban

fun RecentKanban.toRecentKanbanDO(): RecentKanbanDO {
    return RecentKanbanDO(
        kanbanId = kanbanId,
        time = time.toLong()
    )
}
