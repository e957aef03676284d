/*
 * Carries a KanbanGroupDTO and index; extra defaults to null and is not stored.
 */
package cn.valmeno.xrb.board.sdk.event

import cn.valmeno.xrb.board.sdk.model.KanbanGroupDTO

class KanbanGroupEvent(val index: Int, val groupDTO: KanbanGroupDTO, extra: String? = null)
