/*
 * Serializable update of a client's version info, sent by PUT; its fields and URL match
 * VersionInfoQ.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class VersionInfoUpdateQ(val client: String, val version: String, val versionInfo: VersionInfo) {
  companion object {
    const val METHOD = "PUT"
    const val URL = "operation/version/info"
  }
}
