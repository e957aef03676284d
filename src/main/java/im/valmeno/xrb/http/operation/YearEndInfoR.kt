/*
 * Holds a serializable year-end summary: meetTime and keyWord have no defaults, so decoding fails
 * without them, while the three other parts may be absent and become null.
 */
package im.valmeno.xrb.http.operation

import im.valmeno.xrb.http.operation.model.BestPartner
import im.valmeno.xrb.http.operation.model.MeetTime
import im.valmeno.xrb.http.operation.model.OperatedKanban
import im.valmeno.xrb.http.operation.model.TopKanban
import kotlinx.serialization.Serializable

@Serializable
data class YearEndInfoR(
    var meetTime: MeetTime,
    var topKanban: TopKanban? = null,
    var operatedKanban: OperatedKanban? = null,
    var bestPartner: BestPartner? = null,
    var keyWord: Int,
)
