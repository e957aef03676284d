/*
 * Parameterless GET request for the app admin list; only its companion constants carry data.
 */
package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

@Serializable
class FeiShuAppAdminListQ {

    companion object {
        const val METHOD = "GET"
        const val URL = "feishu/app/admin/list"
    }
}
