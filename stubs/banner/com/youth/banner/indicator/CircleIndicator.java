// Stand-in for youth banner (com.youth.banner): a row of dots, the current page's dot larger and in the selected colour.
package com.youth.banner.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.youth.banner.constant.IndicatorConfig;

public class CircleIndicator extends View implements Indicator {
    protected IndicatorConfig config = new IndicatorConfig();
    protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // set in onMeasure from the configured dot widths
    protected int mNormalRadius;
    protected int mSelectedRadius;
    protected int maxRadius;
    /** True when a subclass draws the dots itself: onDraw here then draws none. */
    protected boolean overDraw;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        config.setNormalWidth((int) (5 * density));
        config.setSelectedWidth((int) (7 * density));
        config.setIndicatorSpace((int) (5 * density));
        config.setNormalColor(0x88FFFFFF);
        config.setSelectedColor(0xFFFFFFFF);
        config.setMargins(new IndicatorConfig.Margins(0, 0, 0, (int) (5 * density)));
        mPaint.setColor(config.getSelectedColor());
    }

    @Override
    public View getIndicatorView() {
        return this;
    }

    @Override
    public IndicatorConfig getIndicatorConfig() {
        return config;
    }

    @Override
    public void onPageChanged(int count, int currentPosition) {
        config.setIndicatorSize(count);
        config.setCurrentPosition(currentPosition);
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        config.setCurrentPosition(position);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = config.getIndicatorSize();
        // no dots for a single page
        if (count <= 1) {
            setMeasuredDimension(0, 0);
            return;
        }
        mNormalRadius = config.getNormalWidth() / 2;
        mSelectedRadius = config.getSelectedWidth() / 2;
        maxRadius = Math.max(mNormalRadius, mSelectedRadius);
        int space = config.getIndicatorSpace() * (count - 1);
        setMeasuredDimension(config.getSelectedWidth() + config.getNormalWidth() * (count - 1) + space,
                Math.max(config.getNormalWidth(), config.getSelectedWidth()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = config.getIndicatorSize();
        if (overDraw || count <= 1) return;
        float left = 0;
        for (int i = 0; i < count; i++) {
            boolean selected = i == config.getCurrentPosition();
            int radius = selected ? mSelectedRadius : mNormalRadius;
            mPaint.setColor(selected ? config.getSelectedColor() : config.getNormalColor());
            canvas.drawCircle(left + radius, maxRadius, radius, mPaint);
            left += (selected ? config.getSelectedWidth() : config.getNormalWidth()) + config.getIndicatorSpace();
        }
    }
}
