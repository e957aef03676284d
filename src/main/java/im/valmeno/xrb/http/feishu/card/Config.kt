/*
 * Card config whose wide-screen flag defaults to true when absent from input.
 */
package im.valmeno.xrb.http.feishu.card

import kotlinx.serialization.Serializable

@Serializable
data class Config(
    val wide_screen_mode: Boolean = true
)
