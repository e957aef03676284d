/*
 * A single shared observer that ignores every value it receives.
 */
package cn.valmeno.xrb.board.ui.activity

import androidx.lifecycle.Observer

object NoOpObserver :Observer<Any?>{
    override fun onChanged(t: Any?) {

    }

}
