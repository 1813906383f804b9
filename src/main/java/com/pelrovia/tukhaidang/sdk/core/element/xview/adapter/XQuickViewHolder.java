package com.pelrovia.tukhaidang.sdk.core.element.xview.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;

import com.pelrovia.tukhaidang.sdk.core.practical.ImageViewExKt;
import com.pelrovia.tukhaidang.sdk.core.practical.ImgLoaderCallback;

/**
 * The views of one item of a {@link CommAdapter}; every setter returns the holder for chaining.
 */
public class XQuickViewHolder {

    private final View mItemView;
    private final SparseArray<View> mViews = new SparseArray<>();

    public XQuickViewHolder(View itemView) {
        this.mItemView = itemView;
    }

    public View getItemView() {
        return mItemView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(@IdRes int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mItemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (V) view;
    }

    public XQuickViewHolder setText(@IdRes int viewId, CharSequence text) {
        TextView view = getView(viewId);
        if (view != null) view.setText(text);
        return this;
    }

    /**
     * Loads the picture at url (relative to the API address or absolute) into an ImageView.
     */
    public XQuickViewHolder setImgNet(@IdRes int viewId, String url) {
        return setImgNet(viewId, url, null);
    }

    /**
     * As above; the callback hears whether the picture loaded.
     */
    public XQuickViewHolder setImgNet(@IdRes int viewId, String url, ImgLoaderCallback callback) {
        ImageView view = getView(viewId);
        ImageViewExKt.netUrl(view, url == null ? "" : url, callback);
        return this;
    }

    public XQuickViewHolder setVisible(@IdRes int viewId, boolean visible) {
        View view = getView(viewId);
        if (view != null) view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public XQuickViewHolder setOnClickListener(@IdRes int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        if (view != null) view.setOnClickListener(listener);
        return this;
    }

    /**
     * A click on the whole item.
     */
    public XQuickViewHolder setOnClickListener(View.OnClickListener listener) {
        mItemView.setOnClickListener(listener);
        return this;
    }
}
