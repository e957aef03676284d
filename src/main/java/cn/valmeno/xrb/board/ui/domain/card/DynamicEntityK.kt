/*
 * Wraps an ActivityDTO as a child list entry that reports item type 33.
 */
package cn.valmeno.xrb.board.ui.domain.card

import cn.valmeno.xrb.board.sdk.model.ActivityDTO

class DynamicEntityK(var activityDTO: ActivityDTO) : ChildEntity {
    override fun getItemType(): Int {
        return 33
    }
}
