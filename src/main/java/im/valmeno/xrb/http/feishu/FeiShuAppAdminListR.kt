/*
 * Serializable response model whose only field, resultList, is a list of strings.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
data class FeiShuAppAdminListR(
    val resultList: List<String>
)
