/*
 * Holds a single Activity reference that is fixed at construction.
 */
package cn.valmeno.xrb.base.sdk.entity

import android.app.Activity

/**
 * 页面信息记录
 */
class ActivityHolder(activity: Activity) {
    val activity: Activity = activity
}
