/*
 * Abstract base for a list-style adapter: subclasses supply an item count and build one view per
 * position, and registered observers hear about data changes through a shared DataSetObservable.
 */
package com.pelrovia.tukhaidang.sdk.core.element.xview.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class XBaseAdapter {

    /**
     * Holds the registered observers; notifyDataSetChanged calls onChanged on each of them.
     */
    private final DataSetObservable mObservable = new DataSetObservable();

    public abstract int getCount();

    public abstract View getView(int position, ViewGroup parent);

    public void notifyDataSetChanged() {
        this.mObservable.notifyChanged();
    }

    /**
     * DataSetObservable throws when the same observer is registered twice or an unknown one is
     * unregistered; the catch here prints the trace and carries on.
     */
    public void registerDataSetObserver(DataSetObserver observer) {
        try {
            this.mObservable.registerObserver(observer);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        try {
            this.mObservable.unregisterObserver(observer);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
