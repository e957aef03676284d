/*
 * Serializable per-locale chat names; both default to null, so either may be absent.
 */
package im.valmeno.xrb.http.feishu.model.event

import kotlinx.serialization.Serializable

@Serializable
data class ChatI18nNames(
    val en_us: String? = null,
    val zh_cn: String? = null,
);
