/*
 * Picks one manager per item from a fixed, non-empty array of ViewHolderManagers: subclasses
 * return an index from getManagerIndex, and getManager bounds-checks it before the lookup.
 */
package cn.valmeno.xrb.board.ui.widget.dragadapter.holder;

/**
 * 多布局管理器
 * 用于实现recyvler.adapter管理多种ViewHolder
 * @param <T> item数据模型类
 */
public abstract class ViewHolderManagerGroup<T> {

    private ViewHolderManager[] managers;

    public ViewHolderManagerGroup(ViewHolderManager... managers) {
        if (null == managers || managers.length == 0) {
            throw new IllegalArgumentException("viewHolderManagers can not be null");
        }
        this.managers = managers;
    }

    /**
     * 子类需要实现此处逻辑，返回管理器的index
     * @param item item数据模型
     * @return 管理器下标
     */
    public abstract int getManagerIndex(T item);

    public ViewHolderManager getManager(T item) {
        int index = getManagerIndex(item);
        // With three managers only indexes 0 to 2 pass; 3 or -1 throws IllegalArgumentException
        // instead of an array index error.
        if (index < 0 || index > managers.length - 1) {
            throw new IllegalArgumentException("ViewHolderManagerGroup中的getViewHolderManagerIndex方法返回的index必须在有效范围内");
        }
        return managers[index];
    }

    /**
     * Uses the full class name, so two managers of one class share a name.
     */
    public String getManagerName(ViewHolderManager manager) {
        return manager.getClass().getName();
    }

    public ViewHolderManager[] getManagers() {
        return managers;
    }
}
