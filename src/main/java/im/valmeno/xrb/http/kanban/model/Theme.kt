/*
 * Serializable theme holding one Long color, which defaults to -1 when not given.
 */
package im.valmeno.xrb.http.kanban.model

import kotlinx.serialization.Serializable

@Serializable
data class Theme(
    var color: Long = -1
)
