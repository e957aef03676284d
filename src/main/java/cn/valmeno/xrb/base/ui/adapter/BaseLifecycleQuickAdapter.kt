/*
 * Drives each view holder's LifecycleRegistry from adapter callbacks. Binding resets the holder to
 * CREATED, attaching its view moves it to STARTED, detaching moves it back to CREATED, and
 * recycling marks it DESTROYED. A listener on the owning RecyclerView moves every holder found for
 * the current positions to CREATED or STARTED together when the whole list leaves or rejoins the
 * window. Subclasses overriding the annotated callbacks must call super, or their holders stop
 * following these states.
 */
package cn.valmeno.xrb.base.ui.adapter

import android.view.View
import androidx.annotation.CallSuper
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.service.utils.QtLog
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * 带生命的Adapter
 */
abstract class BaseLifecycleQuickAdapter<VO, ViewHolder : BaseLifecycleViewHolder> :
    BaseQuickAdapter<VO, ViewHolder>(0) {

    /**
     * Keeps the listener built in onAttachedToRecyclerView so onDetachedFromRecyclerView can
     * remove that same instance; it is null until the adapter is first attached.
     */
    private var attachStateListener: View.OnAttachStateChangeListener? = null

    /**
     * Marking CREATED before super dispatches the bind means observers tied to the previous item
     * see the lifecycle fall back before the new position's data is applied.
     */
    @CallSuper
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // 默认重置ViewHolder状态
        holder.registry.markState(Lifecycle.State.CREATED)
        super.onBindViewHolder(holder, position)
    }

    /**
     * Partial updates with payloads reset the state the same way before the superclass handles
     * them.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // 默认重置ViewHolder状态
        holder.registry.markState(Lifecycle.State.CREATED)
        super.onBindViewHolder(holder, position, payloads)
    }


    @CallSuper
    override fun onViewAttachedToWindow(holder: ViewHolder) {
        // For a typical item the sequence is bind → CREATED, attach → STARTED, detach → CREATED,
        // recycle → DESTROYED, so STARTED here assumes a bind already ran.
        super.onViewAttachedToWindow(holder)
        // 重置生命周期状态，此时为started，因为之前ViewHolder绑定数据至少会将状态置回CREATED
        holder.registry.markState(Lifecycle.State.STARTED)
    }

    @CallSuper
    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // 重置生命周期状态，将状态置为CREATED
        holder.registry.markState(Lifecycle.State.CREATED)
    }

    /**
     * 当item回收时，同样要将死亡时间分发出去
     */
    @CallSuper
    override fun onViewRecycled(holder: ViewHolder) {
        // Set before super so observers receive ON_DESTROY while the holder still carries its last
        // item.
        holder.registry.markState(Lifecycle.State.DESTROYED)
        super.onViewRecycled(holder)
    }

    @CallSuper
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // 当被绑定的RecyclerView被detachFromWindow的时候，将全体ViewHolder的生命周期状态置为CREATED，重新attach时置回STARTED
        attachStateListener = object : View.OnAttachStateChangeListener {
            // Compares against the recyclerView captured by this attach call.
            // findViewHolderForAdapterPosition returns null for positions with no laid-out holder,
            // and the safe cast skips holders of other types, so only present lifecycle holders
            // are moved.
            override fun onViewAttachedToWindow(p0: View) {
                QtLog.logWarn("View:$p0")
                if (p0 == recyclerView) {
                    for (index in 0 until itemCount) {
                        (recyclerView.findViewHolderForAdapterPosition(index) as? BaseLifecycleViewHolder)?.registry?.markState(Lifecycle.State.STARTED)
                    }
                }
            }

            override fun onViewDetachedFromWindow(view: View) {
                QtLog.logWarn("View:$view")
                if (view == recyclerView) {
                    for (index in 0 until itemCount) {
                        (recyclerView.findViewHolderForAdapterPosition(index) as? BaseLifecycleViewHolder)?.registry?.markState(Lifecycle.State.CREATED)
                    }
                }
            }
        }
        // The listener is registered before super, so it is in place for the RecyclerView's next
        // window attach or detach.
        attachStateListener?.let {
            recyclerView.addOnAttachStateChangeListener(it)
        }
        super.onAttachedToRecyclerView(recyclerView)
    }

    @CallSuper
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // 取消监听器
        super.onDetachedFromRecyclerView(recyclerView)
        // Only the listener is removed; holders keep whatever state they last reached.
        attachStateListener?.let {
            recyclerView.removeOnAttachStateChangeListener(it)
        }
    }
}
