package com.pelrovia.tukhaidang.sdk.core.theory.adapter.ls;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;

/**
 * A list of rows of one layout, bound by {@link #convert}; items may be null (empty slots).
 */
public class RecyclerQuickAdapter<T> extends BaseQuickAdapter<T, RecyclerViewHolder> implements LoadMoreModule {

    public RecyclerQuickAdapter(@LayoutRes int layoutResId) {
        super(layoutResId, null);
    }

    @Override
    protected void convert(RecyclerViewHolder holder, T item) {
    }

    @NonNull
    @Override
    protected RecyclerViewHolder createBaseViewHolder(@NonNull View view) {
        return new RecyclerViewHolder(view);
    }

    /**
     * Empties the list in place and redraws it at once.
     */
    public void clears() {
        getData().clear();
        notifyDataSetChanged();
    }
}
