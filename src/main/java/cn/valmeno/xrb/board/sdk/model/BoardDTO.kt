/*
 * Models a board with its settings, member lists and sync timestamps. Identity is the id alone,
 * and a top-level extension checks whether a given token is among the admins.
 */
package cn.valmeno.xrb.board.sdk.model

class BoardDTO {
    var id: String? = null
    var name: String? = null
    var describe: String? = null
    var themeColor: Int = 0
    var isArchived: Boolean = false
    var isStar: Boolean = false
    var shareEnable: Boolean = false
    var blockade: Boolean = false
    var creatorId: String? = null
    var adminIds: List<String> = emptyList()
    var gmtCreate: Long = 0
    var gmtModify: Long = 0
    var gmtAisleModify: Long = 0
    var gmtSyncActivity: Long = 0
    var gmtSyncCard: Long = 0
    var gmtBrowse: Long = 0
    var memberAIds: List<String>? = null
    var observerAIds: List<String> = emptyList()

    /**
     * 是否是保护模式
     */
    var protection: Boolean = false

    /**
     * Only id is compared, so two copies with different names, timestamps or member lists count as
     * the same board in sets and maps.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && other is BoardDTO && this.id == other.id
    }

    override fun hashCode(): Int = this.id?.hashCode() ?: super.hashCode()

    override fun toString(): String {
        return "BoardDTO(id=$id, name=$name, describe=$describe, themeColor=$themeColor, isArchived=$isArchived, isStar=$isStar, shareEnable=$shareEnable, blockade=$blockade, creatorId=$creatorId, adminIds=$adminIds, gmtCreate=$gmtCreate, gmtModify=$gmtModify, gmtAisleModify=$gmtAisleModify, gmtSyncActivity=$gmtSyncActivity, gmtSyncCard=$gmtSyncCard, gmtBrowse=$gmtBrowse, memberAIds=$memberAIds, observerAIds=$observerAIds, protection=$protection)"
    }


}

/**
 * True only when serviceToken appears in adminIds; indexOf matches with equals and returns -1 when
 * absent. The isNotEmpty test only skips the search on an empty list.
 */
fun BoardDTO.isAdmin(serviceToken: String) = this.adminIds.isNotEmpty() && this.adminIds.indexOf(serviceToken) != -1
