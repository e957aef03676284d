/*
 * Serializable request with one deviceType field, annotated with Api using the GET method and
 * pay/product/list path constants below.
 */
package im.valmeno.xrb.http.pay

import im.valmeno.xrb.msg.annotation.Api
import kotlinx.serialization.Serializable

@Serializable
@Api(method = ProductListQ.METHOD, url = ProductListQ.URL)
data class ProductListQ(
    val deviceType: String
){
    companion object{
        const val METHOD = "GET"
        const val URL = "pay/product/list"
    }
}
