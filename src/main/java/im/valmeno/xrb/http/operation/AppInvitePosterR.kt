/*
 * Serializable response wrapping the invite poster in a required PosterInfo field.
 */
package im.valmeno.xrb.http.operation

import kotlinx.serialization.Serializable

@Serializable
data class AppInvitePosterR (
    /**
     * 海报信息
     */
    val poster: PosterInfo,
)
