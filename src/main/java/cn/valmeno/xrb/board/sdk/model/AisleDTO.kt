/*
 * Models an aisle whose identity is the pair of id and boardId once both are non-empty. Before
 * that, equality and hashing fall back to object identity.
 */
package cn.valmeno.xrb.board.sdk.model

import android.text.TextUtils

class AisleDTO {
    var gmtModify: Long = 0
    var id: String? = null
    var boardId: String? = null
    var isArchived: Boolean = false
    var name: String? = null
    var position: Long = 0

    override fun equals(obj: Any?): Boolean {
        if (obj == null || obj !is AisleDTO) {
            return false
        }

        val dto = obj

        // An aisle with an empty id or boardId equals only itself, even when another instance
        // holds the same values.
        return if (TextUtils.isEmpty(this.id) || TextUtils.isEmpty(this.boardId)) {
            super.equals(dto)
        } else this.id == dto.id && this.boardId == dto.boardId
    }

    override fun hashCode(): Int {
        return if (TextUtils.isEmpty(this.id) || TextUtils.isEmpty(this.boardId)) {
            super.hashCode()
        } else (this.boardId?.hashCode() ?: 0) + (this.id?.hashCode() ?: 0)

    }
}
