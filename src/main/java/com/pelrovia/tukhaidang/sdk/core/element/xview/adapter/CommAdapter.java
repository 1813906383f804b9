/*
 * Keeps its own list of items and builds a freshly inflated view for each position, filled in by
 * the subclass's convert. Each mutator changes the list and then calls notifyDataSetChanged, so an
 * attached XFlowLayout can rebuild all of its children.
 */
package com.pelrovia.tukhaidang.sdk.core.element.xview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link XBaseAdapter} over a list of items that all use one layout, bound by {@link #convert}.
 */
public abstract class CommAdapter<T> extends XBaseAdapter {

    private final Context mContext;
    private final int mLayoutId;
    /**
     * Owned here; getData returns this same list, and changes made through it call no notify.
     */
    private final List<T> mData = new ArrayList<>();

    public CommAdapter(Context context, @LayoutRes int layoutId) {
        this.mContext = context;
        this.mLayoutId = layoutId;
    }

    public abstract void convert(XQuickViewHolder holder, T item, int position);

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        // Inflated without attaching; the calling layout adds the view itself. No view is reused.
        View view = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        convert(new XQuickViewHolder(view), mData.get(position), position);
        return view;
    }

    public List<T> getData() {
        return mData;
    }

    /**
     * Shows the given items in place of the current ones (none for null).
     */
    public void replaceAll(List<T> list) {
        mData.clear();
        // A null list leaves the adapter empty.
        if (list != null) mData.addAll(list);
        notifyDataSetChanged();
    }

    public void add(T item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void addFirst(T item) {
        // Shifts every existing item down one position.
        mData.add(0, item);
        notifyDataSetChanged();
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }
}
