package im.valmeno.xrb.http.kanban.model

import kotlinx.serialization.Serializable

/**
 * Every property except remindMinutes has a default, so the generated serializer requires
 * remindMinutes in the input and fails decoding without it, while other absent fields take their
 * defaults.
 */
@Serializable
data class Card(
    var id: String = "",
    var creatorId: String = "",
    var kanbanId: String = "",
    var aisleId: String = "",
    var name: String = "",
    /**
     * {0: not complete, 1: complete}
     */
    var status: Int = -1,
    var position: Long = -1,
    var describe: String? = null,
    var gmtDeadline: Long = -1,
    /**
     * 提醒时间
     */
    var remindMinutes: Long,
    /**
     * 重复方式
     */
    var repeatMethod: String? = null,
    /**
     * 是否已经归档
     */
    var archived: Boolean = false,
    val commentCount: Int = 0,
    /**
     * 实体 Cover 的内容
     */
    var cover: Cover = Cover(),
    /**
     * 关联标签:`List<标签id>`
     */
    var labelIds: List<String> = emptyList(),
    /**
     * 执行人:`List<assistantId>`
     */
    var memberAIds: List<String> = emptyList(),
    /**
     * 是否关注（true：关注，false：不关注）
     */
    var watch: Boolean = false,
    /**
     * 实体 TodoList 的内容
     */
    var todoLists: List<TodoList> = emptyList(),
    var attachments: List<Attachment> = emptyList(),
    var gmtCreate: Long = -1,
    var gmtModify: Long = -1,
    var relations: List<CardRelation> = emptyList()
) {
    /**
     * Status codes to compare with status; the default -1 matches neither, so a card whose status
     * was never set counts as neither complete nor not complete.
     */
    companion object {
        const val NOT_COMPLETE = 0
        const val COMPLETE = 1
    }
}
