/*
 * Serializable holder of one mutable Int, the relation state.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class IsvRelationKanbanStateR(var isvRelationState: Int)
