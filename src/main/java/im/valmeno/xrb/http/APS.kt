/*
 * Every field has a default, so decoding accepts JSON that lacks any key.
 */
package im.valmeno.xrb.http

import kotlinx.serialization.Serializable

@Serializable
data class APS(
    var id:String = "",
    var title:String = "",
    var subtitle:String? = null,
    var body:String = "",
    var soundName:String? = null,
    var url:String = ""
)
