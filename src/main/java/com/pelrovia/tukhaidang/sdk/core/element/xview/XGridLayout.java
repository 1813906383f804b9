package com.pelrovia.tukhaidang.sdk.core.element.xview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pelrovia.tukhaidang.sdk.R;
import com.pelrovia.tukhaidang.sdk.core.element.xview.adapter.XBaseAdapter;

/**
 * Shows the views of an {@link XBaseAdapter} in rows of equal cells (xColumnCount per row, one by
 * default), at most maxItem of them, and rebuilds them when the adapter's data change.
 */
public class XGridLayout extends ViewGroup {

    private XBaseAdapter mAdapter;
    private int mMaxItem = Integer.MAX_VALUE;
    private final int mColumnCount;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refill();
        }
    };

    public XGridLayout(Context context) {
        this(context, null);
    }

    public XGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.XGridLayout);
        mColumnCount = Math.max(1, array.getInt(R.styleable.XGridLayout_xColumnCount, 1));
        array.recycle();
    }

    public XBaseAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(XBaseAdapter adapter) {
        if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(mObserver);
        refill();
    }

    /**
     * The most items shown.
     */
    public void setMaxItem(int maxItem) {
        mMaxItem = maxItem;
        refill();
    }

    private void refill() {
        removeAllViews();
        if (mAdapter == null) return;
        int count = Math.min(mAdapter.getCount(), mMaxItem);
        for (int i = 0; i < count; i++) {
            addView(mAdapter.getView(i, this));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / mColumnCount;
        int height = getPaddingTop() + getPaddingBottom();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            if (i % mColumnCount == mColumnCount - 1 || i == getChildCount() - 1) {
                height += rowHeight;
                rowHeight = 0;
            }
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = (r - l - getPaddingLeft() - getPaddingRight()) / mColumnCount;
        int top = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int column = i % mColumnCount;
            int left = getPaddingLeft() + column * cellWidth;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            if (column == mColumnCount - 1) {
                top += rowHeight;
                rowHeight = 0;
            }
        }
    }
}
