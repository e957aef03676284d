/*
 * Carries a board id and its new star flag after a change.
 */
package cn.valmeno.xrb.user.sdk.event

class BoardStarUpdateEvent(val boardId: String, val isStar: Boolean)
