package im.valmeno.xrb.http.operation.model

import kotlinx.serialization.Serializable

/**
 * 购买方信息
 */
@Serializable
data class BuyCompanyInfo(
    val companyName: String,
)
