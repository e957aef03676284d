/*
 * Activity extensions that open screens through ARouter route paths, passing ids or a url as
 * string extras.
 */
package cn.valmeno.xrb.base.ui

import android.app.Activity
import com.alibaba.android.arouter.launcher.ARouter

fun Activity.jump2BoardDetail(boardId: String?) {
    // Returns without navigating when the id is null or empty, so the detail screen is never
    // opened without a board id.
    if (boardId.isNullOrEmpty()) {
        return
    }
    ARouter.getInstance().build("/board/detail/board/index")
        .withString("boardId", boardId)
        .withTransition(R.anim.activity_bottom_enter, R.anim.activity_no_anim)
        .navigation(this)
}

fun Activity.jump2X5Web(url: String) {
    ARouter.getInstance().build("/mine/web/explorer/index")
        .withString("url", url)
        .navigation(this)
}

fun Activity.jump2CardDetail(boardId: String?, cardId: String?) {
    // Both ids are required, and if either is null or empty nothing happens.
    if (boardId.isNullOrEmpty() || cardId.isNullOrEmpty()) {
        return
    }
    ARouter.getInstance().build("/card/detail/index")
        .withString("cardId", cardId)
        .withString("boardId", boardId)
        .withTransition(R.anim.activity_bottom_enter, R.anim.activity_no_anim)
        .navigation(this)
}
