/*
 * Serializable description of one purchasable product; savedPrice falls back to 0 and tag to null
 * when absent.
 */
package im.valmeno.xrb.http.pay

import kotlinx.serialization.Serializable

@Serializable
data class Product(
    val id: String,
    val name: String,
    val planId: String,
    val platform: String,
    val orderType: String,
    val price: Long,
    val discountPrice: Long,
    val savedPrice: Long = 0,
    val month: String,
    val tag: String? = null,
)
