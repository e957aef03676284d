package cn.valmeno.xrb.board.ui.widget.dragadapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.valmeno.xrb.board.ui.widget.dragadapter.model.VisibleItem;

import java.util.List;

/**
 * ViewHolder管理器
 * <p>
 * 负责ViewHolder的创建和绑定
 */
public abstract class ViewHolderManager<T, V extends BaseViewHolder> {

    protected ViewCreator viewCreator = new DefaultViewCreator();

    private boolean enabled;

    private int spanSize;

    /**
     * 未指定列占比时，item是否占满GridLayoutManager的整行
     *
     * @return true为占满整行
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 绑定ViewHolder
     *
     * @param holder    ViewHolder
     * @param item      item数据模型
     * @param listeners 事件监听器
     */
    @SuppressWarnings("unchecked")
    public void bindViewHolder(@NonNull V holder, @NonNull T item, @NonNull ItemListeners listeners) {
        // Listeners are set on every bind because a recycled itemView keeps the previous item's
        // listeners. When isClickable is false, nothing is set and nothing is cleared.
        if (isClickable()) {
            holder.itemView.setOnClickListener(listeners.getClickListener());
            holder.itemView.setOnLongClickListener(listeners.getLongClickListener());
        }
        //设置Item的Visibility
        if (item instanceof VisibleItem) {
            bindVisibility(holder, (VisibleItem) item);
        }
        bindItem(holder, item);
    }

    @SuppressWarnings("unchecked")
    public void bindViewHolder(@NonNull V holder, @NonNull T item, @NonNull ItemListeners listeners, @NonNull List<Object> payloads) {
        if (isClickable()) {
            holder.itemView.setOnClickListener(listeners.getClickListener());
            holder.itemView.setOnLongClickListener(listeners.getLongClickListener());
        }
        if (item instanceof VisibleItem) {
            bindVisibility(holder, (VisibleItem) item);
        }
        bindItem(holder, item, payloads);
    }

    /**
     * 是否可点击
     */
    public boolean isClickable() {
        return true;
    }

    /**
     * 绑定Item特定数据
     *
     * @param holder ViewHolder
     * @param data   item数据模型
     */
    public abstract void bindItem(V holder, T data);

    /**
     * 绑定Item特定数据,该方法用于支持局部刷新
     *
     * @param holder   ViewHolder
     * @param data     item数据模型
     * @param payloads 局部刷新的payload列表
     */
    public void bindItem(V holder, T data, @NonNull List<Object> payloads) {
    }

    /**
     * view attach window回调
     *
     * @param holder ViewHolder
     */
    public void onViewAttached(V holder) {

    }

    /**
     * view detach window回调
     *
     * @param holder ViewHolder
     */
    public void onViewDetached(V holder) {
    }

    /**
     * 创建ViewHolder
     * @param parent 父视图
     *
     * @return 不能返回null
     */
    @NonNull
    public abstract V createViewHolder(@NonNull ViewGroup parent);

    /**
     * 返回item视图资源ID
     *
     * @return item视图资源ID
     */
    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * 设置Item显隐性
     *
     * @param holder       ViewHolder
     * @param visibleItems 待设置对象
     */
    protected void bindVisibility(V holder, VisibleItem visibleItems) {
        setViewVisibility(holder.itemView, visibleItems.getVisibility());
    }

    /**
     * 设置View显隐性
     *
     * @param view       view
     * @param visibility 显隐状态
     */
    protected void setViewVisibility(View view, int visibility) {
        view.setVisibility(visibility);
    }

    /**
     * 设置GridLayoutManager中item列占比
     *
     * @param totalSpanSize 总列数
     * @return 单个item占用列数
     */
    public int resolveSpanSize(int totalSpanSize) {
        int size;
        // A spanSize above zero always wins. Otherwise the item fills the row when enabled and
        // takes one column when not. Example: totalSpanSize 4 gives 4 when enabled and 1 when not.
        if (spanSize > 0) {
            size = spanSize;
        } else {
            if (isEnabled()) {
                size = totalSpanSize;
            } else {
                size = 1;
            }
        }
        return size;
    }

    /**
     * 创建item view
     *
     * @param parent 父view
     * @return item view
     */
    protected View inflateItemView(ViewGroup parent) {
        // Creation goes through viewCreator so subclasses can replace how views are made.
        return viewCreator.createView(parent, getLayoutId());
    }

    /**
     * 查找View
     *
     * @param container 容器view
     * @param viewId    待查找view
     * @param <T>       view类型
     * @return view
     */
    protected <T extends View> T findView(View container, @IdRes int viewId) {
        // Returns null when no view has that id. The cast to T is unchecked and fails only when
        // the result is used as the wrong type.
        return container.findViewById(viewId);
    }

    protected <T extends View> T findView(RecyclerView.ViewHolder holder, @IdRes int viewId) {
        return findView(holder.itemView, viewId);
    }

    interface ViewCreator {
        View createView(ViewGroup parent, @LayoutRes int layoutId);
    }

    static class DefaultViewCreator implements ViewCreator {

        @Override
        public View createView(ViewGroup parent, int layoutId) {
            // attachToRoot is false so parent only supplies layout params. RecyclerView adds the
            // view itself, and attaching here would give it a parent twice.
            return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        }
    }
}
