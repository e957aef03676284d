/*
 * Two read-only Booleans, compared by identity since this is no data class.
 */
package cn.valmeno.xrb.board.sdk.event

class FlagPair(val first: Boolean, val second: Boolean)
