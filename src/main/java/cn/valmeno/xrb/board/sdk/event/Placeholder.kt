/*
 * Empty class with no state or members; instances carry no data.
 */
package cn.valmeno.xrb.board.sdk.event

class Placeholder
