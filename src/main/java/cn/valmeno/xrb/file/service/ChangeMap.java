/*
 * HashMap that reports its new size to an optional SizeListener after clear, put, putAll and
 * remove. Each override first runs the HashMap operation and then calls notifyChanged, so the
 * listener sees the size after the change.
 */
package cn.valmeno.xrb.file.service;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * 可监听size变化
 */
public class ChangeMap<K, V> extends HashMap<K, V> {

    SizeListener listener;

    public void setListener(SizeListener l) {
        listener = l;
    }

    /**
     * Returns its argument unchanged so put and remove can pass the old value through. The
     * listener fires even when the size stays the same, e.g. when put replaces an existing key.
     */
    protected V notifyChanged(V v) {
        if (listener != null) {
            listener.onSizeChanged(size());
        }
        return v;
    }

    @Override
    public void clear() {
        super.clear();
        notifyChanged(null);
    }

    @Override
    public V put(K k, V v) {
        V vv = super.put(k, v);
        notifyChanged(vv);
        return vv;
    }

    @Override
    public void putAll(@NonNull Map<? extends K, ? extends V> map) {
        super.putAll(map);
        notifyChanged(null);
    }

    @Override
    public V remove(Object o) {
        V v = super.remove(o);
        notifyChanged(v);
        return v;
    }

    public interface SizeListener {

        void onSizeChanged(int i);
    }
}
