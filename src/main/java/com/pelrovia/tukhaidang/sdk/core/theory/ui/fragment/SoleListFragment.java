/*
 * Builds the list page's adapter from two hooks: getItemLayout gives the one row layout and
 * convertItem fills each row. createAdapter joins them in an anonymous RecyclerQuickAdapter and
 * routes every row tap to onItemClick, which does nothing until a subclass overrides it.
 */
package com.pelrovia.tukhaidang.sdk.core.theory.ui.fragment;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.ls.RecyclerQuickAdapter;
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.ls.RecyclerViewHolder;

/**
 * A paged list page whose rows all use one layout, bound by convertItem.
 */
public abstract class SoleListFragment<T> extends TheoryListFragment<T, RecyclerQuickAdapter<T>>
        implements OnItemClickListener {

    /**
     * Read once, when createAdapter runs from the list page's onInitView, so a later change in the
     * value does not alter rows.
     */
    @LayoutRes
    public abstract int getItemLayout();

    /**
     * Called each time a row is bound, including rows reused for other items.
     */
    public abstract void convertItem(RecyclerViewHolder holder, T item);

    @Override
    protected RecyclerQuickAdapter<T> createAdapter() {
        RecyclerQuickAdapter<T> adapter = new RecyclerQuickAdapter<T>(getItemLayout()) {
            @Override
            protected void convert(RecyclerViewHolder holder, T item) {
                convertItem(holder, item);
            }
        };
        // Because this fragment is the listener, overriding onItemClick is all a subclass needs
        // for taps.
        adapter.setOnItemClickListener(this);
        return adapter;
    }

    /**
     * A row was tapped; position counts the rows only.
     */
    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
    }
}
