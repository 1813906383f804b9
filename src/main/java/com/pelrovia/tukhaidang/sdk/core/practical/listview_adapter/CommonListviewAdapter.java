/*
 * Binds ListView rows from a list supplied by the caller. getView passes the recycled convertView
 * to ListviewViewHolder.get, then lets the subclass fill in the holder through convert. The list
 * is shared with the caller, so replace and addAll change the caller's list as well.
 */
package com.pelrovia.tukhaidang.sdk.core.practical.listview_adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.LayoutRes;

import java.util.List;

/**
 * A ListView adapter over one row layout: rows are recycled through {@link ListviewViewHolder}
 * and bound by {@link #convert}.
 */
public abstract class CommonListviewAdapter<T> extends BaseAdapter {

    protected final Context mContext;
    protected final List<T> mData;
    private final int mLayoutId;

    public CommonListviewAdapter(Context context, @LayoutRes int layoutId, List<T> data) {
        this.mContext = context;
        this.mLayoutId = layoutId;
        // Kept by reference, not copied.
        this.mData = data;
    }

    @Override
    public int getCount() {
        // Null data counts as no rows.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListviewViewHolder holder = ListviewViewHolder.get(mContext, convertView, parent, mLayoutId);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    /**
     * Shows the given rows in place of the current ones.
     */
    public void replace(List<T> list) {
        // Clears the shared list before copying in the new rows.
        mData.clear();
        mData.addAll(list);
        notifyDataSetChanged();
    }

    public void addAll(List<T> list) {
        mData.addAll(list);
        notifyDataSetChanged();
    }

    public abstract void convert(ListviewViewHolder holder, T item, int position);
}
