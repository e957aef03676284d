/*
 * Serializable record pairing a client and its version string with a nested VersionInfo.
 */
package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

@Serializable
data class ClientVersion(
    val client: String,
    val version: String,
    val versionInfo: VersionInfo
)
