/*
 * Serializable version-check query carrying the current version code and the device id.
 */
package im.valmeno.xrb.http.client

import kotlinx.serialization.Serializable

/**
 * 客户端版本的请求参数
 */
@Serializable
data class ClientVersionQ(val versionCode: Int,val deviceId: String) {
    /**
     * As companion members, METHOD and URL are left out of serialization.
     */
    companion object {
        const val METHOD = "GET"
        const val URL = "client/version"
    }
}
