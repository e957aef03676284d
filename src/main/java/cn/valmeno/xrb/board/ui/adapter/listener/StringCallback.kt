/*
 * Single-method callback that hands one string result to its implementer.
 */
package cn.valmeno.xrb.board.ui.adapter.listener

interface StringCallback {
    fun onResult(result: String)
}
