/*
 * Base class for the list adapters here. Subclasses give a row layout and a bind method; getCount,
 * getItem and getItemId read the list, and getView inflates a row only when there is none to
 * reuse, then calls bind.
 */
package com.fenrolin.locationguard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * The list adapters' common part: one row layout a list, each row bound from its item.
 */
public abstract class ListItemAdapter<T> extends BaseAdapter {
    private final Context context;
    private final int layout;
    /**
     * The caller's list is kept as given, not copied. Changes to it show after
     * notifyDataSetChanged.
     */
    protected final List<T> list;

    protected ListItemAdapter(Context context, int layout, List<T> list) {
        this.context = context;
        this.layout = layout;
        this.list = list;
    }

    /**
     * Called for every row that is shown, new or recycled. It must set every view state it
     * changes, or old values show up in reused rows.
     */
    protected abstract void bind(View view, T item, int position);

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent; later rows reuse the view they are given.
            convertView = View.inflate(context, layout, null);
        }
        bind(convertView, list.get(position), position);
        return convertView;
    }
}
