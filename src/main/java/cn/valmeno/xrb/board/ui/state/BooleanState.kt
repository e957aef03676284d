/*
 * Holds one read-only enabled flag, fixed when the object is created.
 */
package cn.valmeno.xrb.board.ui.state

class BooleanState(val enabled: Boolean)
