/*
 * Carries a CardRelationDTO with its kanban, aisle and card ids and index.
 */
package cn.valmeno.xrb.board.sdk.event

import cn.valmeno.xrb.board.sdk.model.CardRelationDTO

class CardRelationEvent(val index: Int, val kanbanId: String, val aisleId: String, val cardId: String, val cardRelationDTO: CardRelationDTO)
