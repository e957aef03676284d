/*
 * Field-less request for a GET to the relation state path.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
class IsvRelationKanbanStateQ {
    companion object {
        const val METHOD = "GET"
        const val URL = "feishu/isv/relation/state"
    }
}
