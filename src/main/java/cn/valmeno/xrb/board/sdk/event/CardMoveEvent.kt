/*
 * CardDTO with before and after aisle ids; aisleFromName and flag are not kept as properties.
 */
package cn.valmeno.xrb.board.sdk.event

import cn.valmeno.xrb.board.sdk.model.CardDTO

class CardMoveEvent(
    val index: Int,
    val beforeAisleId: String,
    val afterAisleId: String,
    val cardDTO: CardDTO,
    aisleFromName: String,
    val aisleToName: String,
    flag: Boolean,
)
