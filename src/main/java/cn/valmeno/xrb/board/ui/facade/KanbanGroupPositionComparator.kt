package cn.valmeno.xrb.board.ui.facade

import cn.valmeno.xrb.board.sdk.model.KanbanGroupDTO

/** Orders kanban groups by position, highest first. */
class KanbanGroupPositionComparator<T> : Comparator<T> {
    override fun compare(left: T, right: T): Int {
        // Swapped arguments put higher positions first and null positions last; every item must be
        // a KanbanGroupDTO.
        return compareValues((right as KanbanGroupDTO).position, (left as KanbanGroupDTO).position)
    }
}
