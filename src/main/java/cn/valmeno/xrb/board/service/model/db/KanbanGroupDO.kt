/*
 * Database row for a named group of kanbans, holding its position, its creation time in the
 * create_time column, and the member kanban ids as a nullable StringList.
 */
package cn.valmeno.xrb.board.service.model.db

import androidx.annotation.Keep
import cn.valmeno.xrb.base.service.model.StringList
import im.valmeno.dbmanager.db.annotation.Column
import im.valmeno.dbmanager.db.annotation.Table

@Keep
@Table(name = "kanban_group_table")
data class KanbanGroupDO(
    @Column(name = "id", isId = true)
    val id: String = "",
    @Column(name = "position")
    var position: Long = 0,
    @Column(name = "name")
    var name: String = "",
    @Column(name = "create_time")
    var gmtCreate: Long = 0,
    @Column(name = "kanban_ids")
    var kanbanIds: StringList? = null,
)
