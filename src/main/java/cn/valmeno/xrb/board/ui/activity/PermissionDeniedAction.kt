/*
 * Handles a denied permission request on the card detail screen. When any permission is always
 * denied, it starts a short main-thread timer whose callback opens the settings dialog, and it
 * registers the subscription with the activity.
 */
package cn.valmeno.xrb.board.ui.activity

import im.valmeno.permission.Action
import im.valmeno.permission.QTPermission

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

/**
 * 拒绝权限回调
 * @property activity CardDetailActivity
 * @property type Int
 */
internal class PermissionDeniedAction(
    val activity: CardDetailActivity,
    val type: Int
) : Action {
    override fun onAction(permissions: MutableList<String>) {
        // Ordinary, non-permanent denials do nothing here.
        if (QTPermission.hasAlwaysDeniedPermission(activity, permissions)) {
            //延迟150毫秒后回调
            activity.addDisposable(
                Observable
                    .timer(150L, TimeUnit.MILLISECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(DelayedConsumer(this))
            )
        }
    }
}
