/*
 * Holds a header's title, fixed type and drawable icon, which defaults to the card file icon.
 */
package cn.valmeno.xrb.board.ui.domain.card

import androidx.annotation.DrawableRes

import cn.valmeno.xrb.board.ui.R

class HeaderEntityK(var title: String, val headerType: Int) {
    @DrawableRes
    var iconDrawableId: Int = R.drawable.icon_card_file
}
