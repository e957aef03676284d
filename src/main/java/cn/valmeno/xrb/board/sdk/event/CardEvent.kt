/*
 * Carries a CardDTO together with an Int index for listeners.
 */
package cn.valmeno.xrb.board.sdk.event

import cn.valmeno.xrb.board.sdk.model.CardDTO

class CardEvent(val index: Int, val cardDTO: CardDTO)
