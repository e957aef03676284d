/*
 * Serializable relation with an id, type string and position, where the companion constants name
 * the kanban and card types and identity rests on relationId alone.
 */
package im.valmeno.xrb.http.kanban.model

import kotlinx.serialization.Serializable

@Serializable
data class CardRelation(
    var relationId: String,
    var relationType: String,
    var position: Long
) {
    companion object {
        /**
         * 参与类型
         */
        const val RELATION_TYPE_KANBAN = "kanban"
        const val RELATION_TYPE_CARD = "card"
    }

    /**
     * Only relationId is compared, so relations differing just in type or position are equal;
     * hashCode below matches this.
     */
    override fun equals(other: Any?): Boolean {
        return if (other != null && other is CardRelation) {
            this.relationId == other.relationId
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return this.relationId.hashCode()
    }
}
