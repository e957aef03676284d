/*
 * Does the same job as ListFragment for QMUI-based login fragments. initViews looks up the
 * RecyclerView inside the given view and passes it to the subclass's setupRecyclerView. It then
 * attaches the adapter that createAdapter builds, creating it lazily and only once. The
 * RecyclerView field is public, so subclasses and callers can reach it directly after initViews.
 */
package cn.valmeno.xrb.board.ui.fragment

import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import cn.valmeno.xrb.base.ui.fragment.KBQMUILoginFragment
import cn.valmeno.xrb.board.ui.R
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * 列表Fragment的基类
 *
 * 默认构建了RecyclerView，避免控件ID的冗余
 */
abstract class QMUIListFragment<A : BaseQuickAdapter<*, *>> : KBQMUILoginFragment() {

    val adapter: A by lazy {
        createAdapter()
    }

    lateinit var mRecyclerView: RecyclerView

    override fun getLayoutId(): Int = R.layout.fragment_recycler

    override fun initViews(view: View?) {
        // The lookup is scoped to the view passed in, which can be null here.
        val recyclerView = findView<RecyclerView>(view, getRecyclerViewId())
        setupRecyclerView(recyclerView)
        recyclerView.adapter = adapter
        // Stored last, so code running inside setupRecyclerView must use its parameter rather than
        // this field.
        this.mRecyclerView = recyclerView;
    }

    /**
     * RecyclerViewID
     */
    @IdRes
    open fun getRecyclerViewId(): Int = R.id.recyclerView

    /**
     * Valid only after initViews; before that, the lateinit field is unset and reading it throws.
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
