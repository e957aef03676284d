/*
 * Carries an AisleDTO together with an Int index for listeners.
 */
package cn.valmeno.xrb.board.sdk.event

import cn.valmeno.xrb.board.sdk.model.AisleDTO

class AisleEvent(val index: Int, val aisleDTO: AisleDTO)
