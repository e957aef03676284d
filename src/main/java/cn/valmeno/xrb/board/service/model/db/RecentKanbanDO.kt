/*
 * Database row keyed by kanban id with a time value, so each kanban has at most one recent entry.
 */
package cn.valmeno.xrb.board.service.model.db

import androidx.annotation.Keep
import im.valmeno.dbmanager.db.annotation.Column
import im.valmeno.dbmanager.db.annotation.Table

@Keep
@Table(name = "kanban_recent")
data class RecentKanbanDO(
    @Column(name = "id", isId = true)
    val kanbanId: String = "",
    @Column(name = "time")
    var time: Long = 0
)
