/*
 * Serializable request for a client's version info, sent by POST to the same URL as
 * VersionInfoUpdateQ.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class VersionInfoQ(val client: String, val version: String, val versionInfo: VersionInfo) {
  companion object {
    const val METHOD = "POST"
    const val URL = "operation/version/info"
  }
}
