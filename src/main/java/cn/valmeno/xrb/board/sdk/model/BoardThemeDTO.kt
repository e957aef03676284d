/*
 * Describes a board theme whose equality and hash depend only on color, so same-colored themes of
 * different boards match.
 */
package cn.valmeno.xrb.board.sdk.model

class BoardThemeDTO {
    var boardId: String? = null
    var color: Int = 0
    var isPay: Boolean = false

    override fun equals(obj: Any?): Boolean {
        return obj != null && obj is BoardThemeDTO && this.color == obj.color
    }

    override fun hashCode(): Int = Integer.valueOf(color).hashCode()
}
