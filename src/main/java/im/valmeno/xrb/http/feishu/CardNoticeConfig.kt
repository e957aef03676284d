/*
 * Enumerates card notification events, each pairing a snake_case feature key with a Chinese
 * description.
 */
package im.valmeno.xrb.http.feishu

/**
 * Entries are kept in declaration order, so any code using ordinals depends on that order.
 */
enum class CardNoticeConfig(val feature: String, val description: String) {
    CARD_EXPIRE_REMINDER("card_expire_reminder", "到期提醒"),
    CARD_COMPLETED("card_completed", "卡片已完成"),
    CARD_CREATE("card_create", "新建卡片"),
    CARD_ADD_ATTACHMENT("card_add_attachment", "卡片新附件"),
    CARD_ADD_COMMENT("card_add_comment", "卡片新评论"),
    CARD_UPDATE_EXPIRE_TIME("card_update_expire_time", "设置/更新到期时间"),
    CARD_ADD_MEMBER("card_add_member", "添加卡片成员"),
    CARD_REMOVE_MEMBER("card_remove_member", "移除卡片成员"),
    CARD_ARCHIVE("card_archive", "归档卡片"),
}
