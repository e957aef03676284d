/*
 * Describes a year-end info request that carries no body fields, only its HTTP method and path.
 */
package im.valmeno.xrb.http.operation

import kotlinx.serialization.Serializable

@Serializable
class YearEndInfoQ {
    companion object {
        const val METHOD = "GET"
        const val URL = "operation/yearEnd/info"
    }
}
