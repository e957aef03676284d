/*
 * Lists paid feature permissions, each pairing a snake_case key with a label that only the
 * constructor receives, since s is not stored as a property.
 */
package im.valmeno.xrb

import kotlinx.serialization.Serializable

/**
 * Serialization writes the constant name, such as KANBAN_EXPORT, rather than key.
 */
@Serializable
enum class PayFeatures(val key:String,s:String){
    ALL_ADVANCED("all_advanced",s="所有高级权限"),
    /**
     * This key lacks the kanban prefix that the constant name carries.
     */
    KANBAN_THEME_COLOR("theme_color", s = "看板主题色"),
    KANBAN_OBSERVER_MEMBER("observer_member", s = "看板观察者"),
    KANBAN_PROTECTION_MODE("kanban_protection_mode", s = "看板保护模式"),
    CARD_ATTACHMENT_COUNT("card_attachment_count", s ="卡片附件数量"),
    CARD_ATTACHMENT_SIZE("card_attachment_size", s ="卡片附件大小"),
    CARD_REPEAT_METHOD("card_repeat_method", s ="重复卡片"),
    CARD_RELATION("card_relation", s = "卡片关联"),
    CARD_TODO_AT("card_todo_at", s = "清单添加时间和成员"),
    KANBAN_CREATE_COUNT("kanban_create_count", s="看板创建数量"),
    KANBAN_EXPORT("kanban_export", s = "导出看板")
}
