/*
 * Turns each view holder into a LifecycleOwner whose registry is created lazily on first use and
 * is advanced from outside through markState.
 */
package cn.valmeno.xrb.base.ui.adapter

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 带生命的ViewHolder
 */
open class BaseLifecycleViewHolder protected constructor(view: View) : BaseViewHolder(view), LifecycleOwner {

    val registry by lazy { LifecycleRegistry(this) }

    override fun getLifecycle(): Lifecycle = registry
}
