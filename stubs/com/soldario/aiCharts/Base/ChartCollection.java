package com.soldario.aiCharts.Base;

import java.util.AbstractList;
import java.util.ArrayList;

/**
 * Stand-in (aiCharts core, not in the first commit): a list of chart items that reports each
 * added, replaced or removed item to its listener.
 */
public class ChartCollection<T> extends AbstractList<T> {
    public interface ChangeListener<T> {
        void onChanged(T oldItem, T newItem, int index);
    }

    private final ArrayList<T> items = new ArrayList<T>();
    private final ChangeListener<T> listener;

    public ChartCollection(ChangeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public T get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void add(int index, T item) {
        items.add(index, item);
        changed(null, item, index);
    }

    @Override
    public T set(int index, T item) {
        final T old = items.set(index, item);
        changed(old, item, index);
        return old;
    }

    @Override
    public T remove(int index) {
        final T old = items.remove(index);
        changed(old, null, index);
        return old;
    }

    private void changed(T oldItem, T newItem, int index) {
        modCount++;
        if (listener != null)
            listener.onChanged(oldItem, newItem, index);
    }
}
