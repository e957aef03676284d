/*
 * Data record for an app admin user, serialized with kotlinx.serialization.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

/**
 * Only openId must be supplied; both timestamps otherwise start at -1.
 */
@Serializable
data class FeiShuAppAdminUser(
    val id: String = "",
    var openId: String,
    var tenantKeys: List<String> = emptyList(),
    var accountId: String? = null,
    var gmtCreate: Long = -1,
    var gmtModify: Long = -1,
)
