/*
 * Connects LoadingLayout's retry listener to mRetryAction in the constructor. The action is read
 * at click time, so it can be set later. The error view is recognised as the state view that holds
 * a mStateRetry child; it is remembered, and its mStateTextEx line is filled from mErrorTextEx.
 * The text arrives whether set before or after that view is made.
 */
package com.pelrovia.tukhaidang.sdk.core.element.statelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pelrovia.tukhaidang.sdk.R;
import com.pelrovia.tukhaidang.sdk.core.element.loading_layout.LoadingLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A {@link LoadingLayout} whose error state has a second line (errorTextEx, e.g. the server's
 * message) and whose retry runs {@link #mRetryAction}.
 */
public class StateLayout extends LoadingLayout {

    public Function0<Unit> mRetryAction;

    private String mErrorTextEx;
    private View mErrorStateView;

    public StateLayout(Context context) {
        this(context, null);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRetryListener(v -> {
            if (mRetryAction != null) mRetryAction.invoke();
        });
    }

    public void setMRetryAction(Function0<Unit> retryAction) {
        mRetryAction = retryAction;
    }

    public String getErrorTextEx() {
        return mErrorTextEx;
    }

    public void setErrorTextEx(String text) {
        mErrorTextEx = text;
        // Has no effect until the error view exists; onStateViewCreated applies the stored text
        // then.
        showErrorTextEx();
    }

    @Override
    protected void onStateViewCreated(View stateView, int layoutId) {
        super.onStateViewCreated(stateView, layoutId);
        // Any state view holding a mStateRetry child is taken as the error view, whatever its
        // layout id.
        if (stateView.findViewById(R.id.mStateRetry) != null) {
            mErrorStateView = stateView;
            showErrorTextEx();
        }
    }

    private void showErrorTextEx() {
        if (mErrorStateView == null) return;
        TextView textView = mErrorStateView.findViewById(R.id.mStateTextEx);
        if (textView == null) return;
        textView.setText(mErrorTextEx);
        // A null or empty second line hides its TextView. For example, "" gives GONE and "Timeout"
        // gives VISIBLE.
        textView.setVisibility(mErrorTextEx == null || mErrorTextEx.isEmpty() ? GONE : VISIBLE);
    }
}
