/*
 * Lays out the adapter's views as wrapping rows of tags and keeps them in step with the adapter's
 * data. setAdapter moves the data-set observer to the new adapter and calls refill, which rebuilds
 * the children through getView, capped by itemLimit. Any later data change calls refill again
 * through that observer. onMeasure and onLayout both go through place, which walks the children in
 * order: first it measures them, then it positions them on the same line breaks. Children need
 * MarginLayoutParams, because place casts to that type.
 */
package com.pelrovia.tukhaidang.sdk.core.element.xview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pelrovia.tukhaidang.sdk.core.element.xview.adapter.XBaseAdapter;

/**
 * Shows the views of an {@link XBaseAdapter} left to right, starting a new line when one is full
 * (tags), and rebuilds them when the adapter's data change. Child margins part the items.
 */
public class XFlowLayout extends ViewGroup {

    /**
     * Null until setAdapter is called; with no adapter the layout has no children.
     */
    private XBaseAdapter mAdapter;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refill();
        }
    };

    public XFlowLayout(Context context) {
        this(context, null);
    }

    public XFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XBaseAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(XBaseAdapter adapter) {
        // The old adapter is unregistered first, so its later changes no longer rebuild this
        // layout.
        if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(mObserver);
        // Rebuilds at once, also when adapter is null, which just clears the children.
        refill();
    }

    /**
     * Rebuilds the children from the adapter, at most {@link #itemLimit()} of them.
     */
    protected void refill() {
        removeAllViews();
        // Children are removed before this check, so a refill never leaves stale views, and a null
        // adapter gives an empty layout.
        if (mAdapter == null) return;
        // With an itemLimit of 5 and 8 items, only positions 0 to 4 are added.
        int count = Math.min(mAdapter.getCount(), itemLimit());
        for (int i = 0; i < count; i++) {
            addView(mAdapter.getView(i, this));
        }
    }

    protected int itemLimit() {
        // No cap here; XGridLayout overrides this with its maxItem.
        return Integer.MAX_VALUE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = place(width, false);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        place(r - l, true);
    }

    /**
     * Measures (or lays out) the children in lines; returns the height they take.
     */
    private int place(int width, boolean layout) {
        // The right edge that children may reach; x starts at the left padding.
        int maxRight = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            if (!layout) {
                child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                                getPaddingLeft() + getPaddingRight() + params.leftMargin + params.rightMargin, params.width),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
            int childWidth = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            int childHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
            // A child wraps when it would pass the right edge, but not when it is first on its
            // line, so an over-wide child still gets a line of its own. Example: width 300, no
            // padding, items 120 wide with margins: the first two end at 240, the third would end
            // at 360, so it starts a new line below the taller of the two.
            if (x + childWidth > maxRight && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            if (layout) {
                int left = x + params.leftMargin;
                int top = y + params.topMargin;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
            x += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // The height of the last line plus the bottom padding; with no children this is just the
        // vertical padding.
        return y + lineHeight + getPaddingBottom();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Only MarginLayoutParams pass this check, and generateLayoutParams(p) converts the
        // others, so the cast in place holds.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
