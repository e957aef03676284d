/*
 * Links a card, fixed by cardId, to a related item of a given type, ordered by position.
 */
package cn.valmeno.xrb.board.sdk.model

class CardRelationDTO(val cardId: String, var relationId: String, var relationType: String, var position: Long = 0)
