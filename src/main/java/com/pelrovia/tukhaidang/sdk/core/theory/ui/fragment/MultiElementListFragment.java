/*
 * Builds the list adapter for a paged list page from the providers that listItemProviderList
 * gives, one provider per row type, and hands this fragment to the adapter. When the view is set
 * up, it adds a vertical divider between rows, unless setAddDividerItemDecoration(false) was
 * called first.
 */
package com.pelrovia.tukhaidang.sdk.core.theory.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.pelrovia.tukhaidang.sdk.core.theory.adapter.ls.RecyclerViewHolder;
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.multi.MultiElementItemEntity;
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.multi.TheoryDiversityElementAdapter;
import com.pelrovia.tukhaidang.sdk.core.theory.adapter.multi.basic.SupperItemProvider;

import java.util.List;

/**
 * A paged list page of several row types, each bound by one of listItemProviderList().
 */
public abstract class MultiElementListFragment<T extends MultiElementItemEntity, P extends SupperItemProvider<T, RecyclerViewHolder>>
        extends TheoryListFragment<T, TheoryDiversityElementAdapter<T, P>> {

    /**
     * Read only in onInitView, so it must be set before the view is set up.
     */
    private boolean mAddDividerItemDecoration = true;

    public abstract List<P> listItemProviderList();

    @Override
    protected TheoryDiversityElementAdapter<T, P> createAdapter() {
        // The provider list is passed as a method reference, so the adapter gets it from
        // listItemProviderList; no data is passed at the start.
        TheoryDiversityElementAdapter<T, P> adapter =
                new TheoryDiversityElementAdapter<T, P>(this::listItemProviderList, null) {
                };
        // Lets providers reach this fragment through attachFragment.
        adapter.setAttachFragment(this);
        return adapter;
    }

    @Override
    public void onInitView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onInitView(view, savedInstanceState);
        // The divider is added after the base setup in super.onInitView has run.
        if (mAddDividerItemDecoration) {
            mRecyclerView.addItemDecoration(new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));
        }
    }

    /**
     * Whether rows are parted by a divider line.
     */
    public void setAddDividerItemDecoration(boolean addDividerItemDecoration) {
        mAddDividerItemDecoration = addDividerItemDecoration;
    }
}
