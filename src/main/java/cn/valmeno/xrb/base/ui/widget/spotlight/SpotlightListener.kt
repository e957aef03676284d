/*
 * Called by SpotlightBuilder: started from show(), ended from finish().
 */
package cn.valmeno.xrb.base.ui.widget.spotlight

/** 引导开始、结束的回调 */
interface SpotlightListener {
    fun onSpotlightStarted()
    fun onSpotlightEnded()
}
