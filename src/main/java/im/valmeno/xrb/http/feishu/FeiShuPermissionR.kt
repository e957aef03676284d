package im.valmeno.xrb.http.feishu

import kotlinx.serialization.Serializable

// 获取权限
@Serializable
data class FeiShuPermissionR(
    val scopes: List<ScopeInfo> // 已授予权限的集合
)
