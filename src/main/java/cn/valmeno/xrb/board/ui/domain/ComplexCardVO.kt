/*
 * Holds one card's state alongside its board and aisle names and archive flags, so one data value
 * describes a card with its context.
 */
package cn.valmeno.xrb.board.ui.domain

/**
 * The id fields and gmtCreate cannot be reassigned, and the four id lists are edited in place
 * rather than replaced. Deadline and timestamps default to 0, remindMinutes to -1.
 */
data class ComplexCardVO(
    val id: String,
    val creatorId: String,
    val boardId: String,
    var aisleId: String,
    var name: String,
    var description: String? = null,
    var isCompleted: Boolean = false,
    var isArchived: Boolean = false,
    var isJoin: Boolean = false,
    var isWatched: Boolean = false,
    var position: Long = 0,
    val attachments: MutableList<String> = mutableListOf(),
    val labelIds: MutableList<String> = mutableListOf(),
    val memberAIds: MutableList<String> = mutableListOf(),
    val todoIds: MutableList<String> = mutableListOf(),
    var gmtDeadline: Long = 0,
    var remindMinutes: Long = -1L,
    var gmtModify: Long = 0,
    val gmtCreate: Long = 0,

    var coverId: String? = null,

    var boardName: String = "",
    var aisleName: String = "",

    var themeColor: Int = 16766542,

    var boardArchived: Boolean = false,
    var aisleArchived: Boolean = false,

    var repeatMethod: String = "never",

    var relations: List<String> = listOf(),
)
