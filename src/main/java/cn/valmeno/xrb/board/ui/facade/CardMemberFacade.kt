/*
 * Declares a facade that adds nothing to BaseFacade's behavior.
 */
package cn.valmeno.xrb.board.ui.facade

import cn.valmeno.xrb.base.ui.BaseFacade

class CardMemberFacade : BaseFacade()
