/*
 * ScrollView that caps its height. The constructors that take attributes read android:maxHeight
 * through the MaxHeightScrollView styleable, and onMeasure always measures against that cap.
 */
package com.pelrovia.tukhaidang.sdk.core.element;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.pelrovia.tukhaidang.sdk.R;

public class MaxHeightScrollView extends ScrollView {

    /**
     * In pixels; stays 200 when init does not run or finds no attribute.
     */
    private int maxHeight = 200;

    /**
     * The code-only constructor never calls init, so the cap stays at 200 px.
     */
    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor preview, init is skipped and the 200 px default applies.
        if (!isInEditMode()) {
            init(context, attrs);

        }
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // Without attrs, or when the attribute is missing, maxHeight is 200 px.
        if (null != attrs) {
            // 从自定义属性中获取ID为 MaxHeightScrollView 的声明集合
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
            // 从集合中通过MaxHeightScrollView_android_maxHeight 获取自定义属性值
            maxHeight = array.getDimensionPixelSize(R.styleable.MaxHeightScrollView_android_maxHeight, 200);
            // 将集合回收
            array.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 将高度限制在最大高度以内
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
