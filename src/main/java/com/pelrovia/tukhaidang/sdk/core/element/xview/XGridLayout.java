/*
 * Places the children in a grid of equal-width cells, mColumnCount per row, and caps how many
 * items refill adds through itemLimit. It replaces the flow placement of its parent. onMeasure
 * forces each child to the cell width and adds up the row heights. onLayout then puts the children
 * into cells row by row, using those measured sizes.
 */
package com.pelrovia.tukhaidang.sdk.core.element.xview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.pelrovia.tukhaidang.sdk.R;

/**
 * Shows the views of its adapter in rows of equal cells (xColumnCount per row, one by
 * default), at most maxItem of them, and rebuilds them when the adapter's data change.
 */
public class XGridLayout extends XFlowLayout {

    /**
     * No cap until setMaxItem is called.
     */
    private int mMaxItem = Integer.MAX_VALUE;
    private final int mColumnCount;

    public XGridLayout(Context context) {
        this(context, null);
    }

    public XGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.XGridLayout);
        // Clamped to at least 1, so a missing or zero attribute still gives one column and the
        // divisions below never divide by zero.
        mColumnCount = Math.max(1, array.getInt(R.styleable.XGridLayout_xColumnCount, 1));
        array.recycle();
    }

    /**
     * The most items shown.
     */
    public void setMaxItem(int maxItem) {
        mMaxItem = maxItem;
        // Rebuilds at once, so the new cap applies to the current data.
        refill();
    }

    @Override
    protected int itemLimit() {
        return mMaxItem;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Remainder pixels stay unused: 310 wide with a padding of 5 on each side and 3 columns
        // gives 100-pixel cells.
        int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / mColumnCount;
        int height = getPaddingTop() + getPaddingBottom();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The child width is exactly the cell width, so child margins are not added.
            child.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            // A row closes at its last column or at the last child; 5 children in 3 columns close
            // rows at i = 2 and i = 4.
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
            // The top only moves down after a full row; a partial last row needs no advance.
            if (column == mColumnCount - 1) {
                top += rowHeight;
                rowHeight = 0;
            }
        }
    }
}
