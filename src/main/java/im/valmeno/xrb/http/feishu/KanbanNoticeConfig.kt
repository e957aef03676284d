/*
 * Enumerates kanban notice features, pairing each feature key string with a display description.
 */
package im.valmeno.xrb.http.feishu

enum class KanbanNoticeConfig(val feature: String, val description: String) {
    KANBAN_ADD_MEMBER("kanban_add_member", "新增成员"),
    KANBAN_REMOVE_MEMBER("kanban_remove_member", "移除成员"),
    KANBAN_ARCHIVE("kanban_archive", "归档看板"),
}
