/*
 * Serializable name and status pair; status defaults to 0, the value of CheckItem.NOT_COMPLETE.
 */
package im.valmeno.xrb.http.kanban.model

import kotlinx.serialization.Serializable

@Serializable
data class CheckItemTemplate(
    var name: String = "",
    var status: Int = 0
)
