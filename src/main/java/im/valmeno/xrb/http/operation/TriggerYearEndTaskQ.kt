/*
 * Fieldless serializable request whose companion names a POST to operation/yearEnd/task.
 */
package im.valmeno.xrb.http.operation

import kotlinx.serialization.Serializable

@Serializable
class TriggerYearEndTaskQ {
    companion object {
        const val METHOD = "POST"
        const val URL = "operation/yearEnd/task"
    }
}
