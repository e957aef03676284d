/*
 * Wraps a reassignable list of card DTOs, so the whole list can be swapped at once.
 */
package cn.valmeno.xrb.board.ui.domain

import cn.valmeno.xrb.board.sdk.model.ComplexCardDTO

class RecentExpiredCardVO(
    var cardVOList: List<ComplexCardDTO>
)
