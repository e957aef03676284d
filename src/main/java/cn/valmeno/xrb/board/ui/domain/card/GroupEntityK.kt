/*
 * Pairs one header with the mutable list of child entries shown beneath it.
 */
package cn.valmeno.xrb.board.ui.domain.card

import java.util.ArrayList

class GroupEntityK(val header: HeaderEntityK, val childrens: ArrayList<ChildEntity>)
