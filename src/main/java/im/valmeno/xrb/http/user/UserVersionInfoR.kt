package im.valmeno.xrb.http.user

import kotlinx.serialization.Serializable

/**
 * name UserVersionInfoR
 */
@Serializable
data class UserVersionInfoR(
    val versionInfo: VersionInfo? = null,
    //使用的最新版本名
    val usedLatestVersion: String?,
    //是否需要弹窗
    val isNeedPopup: Boolean,
)
