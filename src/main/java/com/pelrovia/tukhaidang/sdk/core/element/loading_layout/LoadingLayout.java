/*
 * Keeps up to three state views, each inflated on first use from a layout id that can be replaced.
 * Every show method goes through show, which inflates the state if needed and then sets the
 * visibility of all children. Empty and error texts and the retry listener are kept in fields, so
 * they reach a state view whether set before or after it is inflated. setLoading and setEmpty
 * remove the old view, so the next show inflates the new layout.
 */
package com.pelrovia.tukhaidang.sdk.core.element.loading_layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.pelrovia.tukhaidang.sdk.R;

/**
 * Shows its content, or over it one of three states: loading, empty or error (with a retry
 * button). A state layout shows its message in a TextView with id mStateText; the error layout's
 * retry control has id mStateRetry.
 */
public class LoadingLayout extends FrameLayout {

    private int mLoadingLayoutId = R.layout.tuh_dang_state_loading;
    private int mEmptyLayoutId = R.layout.tuh_dang_state_empty;
    private int mErrorLayoutId = R.layout.tuh_dang_state_error;

    private View mLoadingView;
    private View mEmptyView;
    private View mErrorView;

    private String mEmptyText;
    private String mErrorText;
    private boolean mNoBackground;
    private OnClickListener mRetryListener;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showLoading() {
        // Storing the returned view keeps the state inflated only once.
        mLoadingView = show(mLoadingView, mLoadingLayoutId);
    }

    public void showEmpty() {
        mEmptyView = show(mEmptyView, mEmptyLayoutId);
        // The stored text is applied again on every show. A null text leaves whatever the layout
        // holds.
        setStateText(mEmptyView, mEmptyText);
    }

    public void showError() {
        mErrorView = show(mErrorView, mErrorLayoutId);
        setStateText(mErrorView, mErrorText);
    }

    public void showContent() {
        // A null view with id 0 inflates nothing. Every state child goes GONE and every other
        // child becomes VISIBLE.
        show(null, 0);
    }

    public void setLoading(@LayoutRes int layoutId) {
        removeStateView(mLoadingView);
        mLoadingView = null;
        // If the old loading view was showing, nothing shows in its place until showLoading
        // inflates the new id.
        mLoadingLayoutId = layoutId;
    }

    public void setEmpty(@LayoutRes int layoutId) {
        removeStateView(mEmptyView);
        mEmptyView = null;
        mEmptyLayoutId = layoutId;
    }

    public void setEmptyText(String text) {
        mEmptyText = text;
        setStateText(mEmptyView, text);
    }

    public void setMEmptyText(String text) {
        setEmptyText(text);
    }

    public void setErrorText(String text) {
        mErrorText = text;
        setStateText(mErrorView, text);
    }

    public void setMErrorText(String text) {
        setErrorText(text);
    }

    public void setRetryListener(OnClickListener listener) {
        mRetryListener = listener;
    }

    public void setMRetryListener(OnClickListener listener) {
        setRetryListener(listener);
    }

    /**
     * True: the state views are see-through, the page behind shows.
     */
    public void setNoBackground(boolean noBackground) {
        mNoBackground = noBackground;
        // Views made later get the setting when show inflates them.
        for (View state : new View[]{mLoadingView, mEmptyView, mErrorView}) {
            if (state != null) applyBackground(state);
        }
    }

    public String getErrorText() {
        return mErrorText;
    }

    /**
     * Called when a state view is made, for subclasses that fill more of it.
     */
    protected void onStateViewCreated(View stateView, @LayoutRes int layoutId) {
        // The listener field is read at click time, so a retry listener set after inflation still
        // works.
        if (layoutId == mErrorLayoutId) {
            View retry = stateView.findViewById(R.id.mStateRetry);
            if (retry != null) {
                retry.setOnClickListener(v -> {
                    if (mRetryListener != null) mRetryListener.onClick(v);
                });
            }
        }
    }

    private View show(View stateView, @LayoutRes int layoutId) {
        if (stateView == null && layoutId != 0) {
            // Inflating against this parent without attaching keeps the layout params from the XML
            // root. addView then attaches the view once.
            stateView = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
            applyBackground(stateView);
            // a state view takes the touches, so the content under it can't be used
            stateView.setClickable(true);
            addView(stateView);
            onStateViewCreated(stateView, layoutId);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // stateView is checked directly because, on first show, the caller has not yet stored
            // the new view in its field.
            boolean isState = child == mLoadingView || child == mEmptyView || child == mErrorView
                    || child == stateView;
            if (stateView == null) {
                child.setVisibility(isState ? GONE : VISIBLE);
            } else {
                // Content goes INVISIBLE, not GONE, so it keeps its size under the state. For
                // example, showError makes the error view VISIBLE, loading and empty GONE, and
                // content INVISIBLE.
                child.setVisibility(child == stateView ? VISIBLE : (isState ? GONE : INVISIBLE));
            }
        }
        return stateView;
    }

    private void applyBackground(View stateView) {
        if (mNoBackground) {
            stateView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            stateView.setBackgroundResource(R.color.tuh_dang_state_background);
        }
    }

    private void removeStateView(View stateView) {
        if (stateView != null) removeView(stateView);
    }

    private static void setStateText(View stateView, String text) {
        // A null view or text changes nothing. The text waits in its field until the view exists.
        if (stateView == null || text == null) return;
        TextView textView = stateView.findViewById(R.id.mStateText);
        if (textView != null) textView.setText(text);
    }
}
