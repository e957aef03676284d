/*
 * Serializable wrapper holding a list of Product entries under the key list.
 */
package im.valmeno.xrb.http.pay

import kotlinx.serialization.Serializable

@Serializable
class ProductListR(
    val list: List<Product>
)
