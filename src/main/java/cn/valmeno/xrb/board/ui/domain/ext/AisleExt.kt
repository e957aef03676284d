/*
 * Maps an AisleDTO to an AisleVO, throwing NullPointerException if id or boardId is null.
 */
package cn.valmeno.xrb.board.ui.domain.ext

import cn.valmeno.xrb.board.sdk.model.AisleDTO
import cn.valmeno.xrb.board.ui.domain.AisleVO

fun AisleDTO.toAisleVO(): AisleVO {
    return AisleVO(
        id!!, boardId!!, name, isArchived, position
    )
}
