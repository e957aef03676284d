/*
 * Enumerates newbie task kinds, each pairing a wire string with two day counts and a distinct
 * operation code numbered 1 through 7.
 */
package im.valmeno.xrb.http.operation

enum class NewbieTaskType(val type: String, val giftDay: Int, val presentDay: Int, val operation: Int) {
    TASK_TYPE_COMPLETE_ALL_TASK("complete_all_task", 0, 7, 1),
    TASK_TYPE_PASSIVE_REGISTER("passive_register", 10, 7, 2),
    TASK_TYPE_ACTIVE_REGISTER("active_register", 3, 0, 3),
    TASK_TYPE_KANBAN_CREATE("kanban_create", 3, 0, 4),
    TASK_TYPE_CARD_CREATE("card_create", 3, 0, 5),
    TASK_TYPE_CARD_DRAG("card_drag", 7, 0, 6),
    TASK_TYPE_INVITE_MEMBER("invite_member_to_kanban", 7, 0, 7),
}
