package com.application.xeropan.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base of the app's list adapters: a plain list of items, each row a view made by
 * onCreateItemView and held by a ViewWrapper. Changing the list does not notify the
 * RecyclerView; callers call the notify methods themselves.
 */
public abstract class RecyclerViewAdapterBase<T, V extends View> extends RecyclerView.Adapter<RecyclerViewAdapterBase.ViewWrapper<V>> {

    /**
     * Holds one row view.
     */
    public static class ViewWrapper<V extends View> extends RecyclerView.ViewHolder {

        private final V view;

        public ViewWrapper(V itemView) {
            super(itemView);
            view = itemView;
        }

        public V getView() {
            return view;
        }
    }

    protected final List<T> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public final ViewWrapper<V> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewWrapper<>(onCreateItemView(parent, viewType));
    }

    protected abstract V onCreateItemView(ViewGroup parent, int viewType);

    public void add(T item) {
        items.add(item);
    }

    public void addAll(Collection<? extends T> newItems) {
        if (newItems != null) {
            items.addAll(newItems);
        }
    }

    public void clear() {
        items.clear();
    }

    /**
     * Positions outside the list are ignored.
     */
    public void remove(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
        }
    }

    /**
     * Null for a position outside the list.
     */
    public T getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    public int size() {
        return items.size();
    }

    /**
     * Puts item at position and re-binds that row.
     */
    public void refresh(int position, T item) {
        if (position >= 0 && position < items.size()) {
            items.set(position, item);
            notifyItemChanged(position);
        }
    }
}
