package com.pelrovia.tukhaidang.sdk.core.element.bottom_bar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row (or, by its orientation, a column) of {@link BottomBarTab}s of which one is selected;
 * a tap selects a tab and tells the listener.
 */
public class BottomBar extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(int position, int prePosition);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }

    private OnTabSelectedListener mListener;
    private int mCurrentPosition = -1;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addItem(BottomBarTab tab) {
        final int position = getChildCount();
        LayoutParams params = getOrientation() == HORIZONTAL
                ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(tab, params);
        tab.setOnClickListener(v -> setCurrentItem(position));
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Selects the tab at position; the listener hears of the change (or of a reselect).
     */
    public void setCurrentItem(int position) {
        if (position < 0 || position >= getChildCount()) return;
        int prePosition = mCurrentPosition;
        if (position == prePosition) {
            if (mListener != null) mListener.onTabReselected(position);
            return;
        }
        mCurrentPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        if (mListener != null) {
            mListener.onTabSelected(position, prePosition);
            if (prePosition >= 0) mListener.onTabUnselected(prePosition);
        }
    }

    public int getCurrentItemPosition() {
        return mCurrentPosition;
    }
}
