/*
 * A RecyclerView adapter that shows a mixed list of items, each drawn by the ViewHolderManager
 * registered for its class. getItemViewType finds an item's manager and gives it a view type
 * number. onCreateViewHolder turns that number back into the manager, which builds the holder, and
 * the holder keeps the manager so that binding and attach/detach calls reach the same manager.
 * Clicks and long presses go through one shared ItemListeners, which every bind receives. The item
 * list can be swapped by reference (setList) or refilled in place (setItems), and single changes
 * are reported with the matching notify calls.
 */
package cn.valmeno.xrb.board.ui.widget.dragadapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.valmeno.xrb.board.ui.widget.dragadapter.holder.BaseViewHolder;
import cn.valmeno.xrb.board.ui.widget.dragadapter.holder.ItemListeners;
import cn.valmeno.xrb.board.ui.widget.dragadapter.holder.ViewHolderManager;
import cn.valmeno.xrb.board.ui.widget.dragadapter.holder.ViewHolderManagerGroup;
import cn.valmeno.xrb.board.ui.widget.dragadapter.listener.ItemClickListener;
import cn.valmeno.xrb.board.ui.widget.dragadapter.listener.ItemLongClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多类型列表的Adapter：每种数据类型注册一个ViewHolderManager（或按数据选择管理器的ViewHolderManagerGroup）
 */
public class BaseItemAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Holds every shown item in adapter order; setList replaces it with the caller's own list, so
     * later edits to that list change the adapter's data.
     */
    private List<Object> items = new ArrayList<>();

    /**
     * Keyed by the item's exact runtime class; managerOf does not look at superclasses or
     * interfaces, so a subclass needs its own register call.
     */
    private final Map<Class<?>, ViewHolderManager> managers = new HashMap<>();

    /**
     * A group registered for a class wins over a plain manager for the same class, because
     * managerOf checks groups first.
     */
    private final Map<Class<?>, ViewHolderManagerGroup> groups = new HashMap<>();

    /**
     * view type = index of the manager in this list
     */
    private final List<ViewHolderManager> viewTypes = new ArrayList<>();

    private final ItemListeners listeners = new ItemListeners();

    public <T> void register(Class<T> type, ViewHolderManager<T, ? extends BaseViewHolder> manager) {
        managers.put(type, manager);
    }

    public <T> void register(Class<T> type, ViewHolderManagerGroup<T> group) {
        groups.put(type, group);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        listeners.setClickListener(listener);
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        listeners.setLongClickListener(listener);
    }

    public List<Object> getItems() {
        return items;
    }

    /**
     * Shows list itself, not a copy: changes made to the list are what the notify calls report.
     */
    @SuppressWarnings("unchecked")
    public void setList(List<?> list) {
        // The unchecked cast is never checked, but it is harmless because items are only read as
        // Object.
        items = (List<Object>) list;
        notifyDataSetChanged();
    }

    public void setItems(List<?> newItems) {
        // The copy is taken before clear because newItems may be the items list itself; clearing
        // first would then add nothing back and leave the adapter empty.
        List<Object> copy = new ArrayList<>(newItems);
        items.clear();
        items.addAll(copy);
        notifyDataSetChanged();
    }

    /**
     * The item at position, or null outside the list.
     */
    public Object getItem(int position) {
        // Guards both ends: with 3 items, positions -1 and 3 both give null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void addItem(Object item) {
        items.add(item);
        // The new item is last, so its position is size - 1 after the add.
        notifyItemInserted(items.size() - 1);
    }

    public void insertItem(int position, Object item) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    @SuppressWarnings("unchecked")
    private ViewHolderManager managerOf(Object item) {
        ViewHolderManagerGroup group = groups.get(item.getClass());
        // A group picks a manager from the item's data; if it returns null, or no manager is
        // registered, the check below throws.
        ViewHolderManager manager = group != null ? group.getManager(item) : managers.get(item.getClass());
        if (manager == null) {
            throw new IllegalStateException("no ViewHolderManager registered for " + item.getClass().getName());
        }
        return manager;
    }

    @Override
    public int getItemViewType(int position) {
        ViewHolderManager manager = managerOf(items.get(position));
        // View types are handed out in the order managers are first seen, e.g. items A, B, A give
        // types 0, 1, 0; indexOf matches with equals.
        int type = viewTypes.indexOf(manager);
        if (type == -1) {
            viewTypes.add(manager);
            type = viewTypes.size() - 1;
        }
        return type;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Works only for view types that getItemViewType has already handed out, since that call
        // fills viewTypes.
        ViewHolderManager manager = viewTypes.get(viewType);
        BaseViewHolder holder = manager.createViewHolder(parent);
        // Stored so every later bind and attach/detach call for this holder reaches its creating
        // manager without looking it up again.
        holder.manager = manager;
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.data = items.get(position);
        holder.manager.bindViewHolder(holder, holder.data, listeners);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind, so it falls through to the two-argument bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }
        holder.data = items.get(position);
        holder.manager.bindViewHolder(holder, holder.data, listeners, payloads);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BaseViewHolder holder) {
        // Attach and detach are handed to the holder's manager, so per-type view work stays in the
        // manager.
        holder.manager.onViewAttached(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
        holder.manager.onViewDetached(holder);
    }
}
