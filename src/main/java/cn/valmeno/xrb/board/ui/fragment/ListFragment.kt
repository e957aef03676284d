/*
 * Base class for fragments whose layout holds a single RecyclerView. It finds the RecyclerView by
 * id in initViews, lets the subclass configure it through setupRecyclerView, and then attaches the
 * adapter that createAdapter builds. The adapter is created lazily on first access, so it can be
 * read before or after initViews and is still created only once.
 */
package cn.valmeno.xrb.board.ui.fragment

import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.service.utils.DensityUtils
import cn.valmeno.xrb.base.ui.fragment.KBLoginFragment
import cn.valmeno.xrb.board.ui.R
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * 列表Fragment的基类
 *
 * 默认构建了RecyclerView，避免控件ID的冗余
 */
abstract class ListFragment<A : BaseQuickAdapter<*, *>> : KBLoginFragment() {

    /**
     * Built once, the first time it is read; initViews reads it if nothing else has done so first.
     */
    val adapter: A by lazy {
        createAdapter()
    }

    private lateinit var mRecyclerView: RecyclerView

    override fun getLayoutId(): Int = R.layout.fragment_recycler

    fun dpToPx(dp: Float) = DensityUtils.dp2px(_mActivity, dp)

    override fun initViews(view: View) {
        val recyclerView = findView<RecyclerView>(getRecyclerViewId())
        // Subclass setup runs before the adapter is attached, so layout managers and decorations
        // are in place when data binds.
        setupRecyclerView(recyclerView)
        recyclerView.adapter = adapter
        this.mRecyclerView = recyclerView;
    }

    /**
     * RecyclerViewID
     */
    @IdRes
    open fun getRecyclerViewId(): Int = R.id.recyclerView

    /**
     * Works only after initViews has assigned mRecyclerView; reading it earlier throws because the
     * property is lateinit.
     */
    val recyclerViewParent get() = mRecyclerView.parent as ViewGroup

    /**
     * 配置RecyclerView
     */
    abstract fun setupRecyclerView(recyclerView: RecyclerView?)

    /**
     * 创建Adapter
     */
    abstract fun createAdapter(): A
}
