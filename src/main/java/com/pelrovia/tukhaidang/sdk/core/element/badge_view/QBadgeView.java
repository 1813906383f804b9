/*
 * Draws a number badge in one corner of the area it covers, and attaches itself over a target
 * view. Each setter stores its value in a field and calls invalidate, so the next onDraw reads the
 * new value. A size flagged as dp goes through dp() first. bindTarget first detaches the badge
 * from any earlier parent through hide, then adds it over the new target. onDraw turns the number
 * into text with badgeText and draws nothing when that text is empty.
 */
package com.pelrovia.tukhaidang.sdk.core.element.badge_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * A {@link Badge}: a coloured pill with a white number, drawn in one corner of its target.
 * A target that is a ViewGroup gets the badge as a child; any other target is wrapped in a
 * FrameLayout that holds both.
 */
public class QBadgeView extends View implements Badge {

    /**
     * The paints and rectangles are final fields, reused on every draw instead of being made
     * again.
     */
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mTextBounds = new Rect();
    private final RectF mBadgeRect = new RectF();

    private int mNumber;
    private float mPadding;
    private float mOffsetX;
    private float mOffsetY;
    /**
     * The default is top-right in a left-to-right layout and top-left in a right-to-left one,
     * because onDraw resolves END to an absolute side.
     */
    private int mGravity = Gravity.END | Gravity.TOP;

    public QBadgeView(Context context) {
        super(context);
        mBackgroundPaint.setColor(Color.RED);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(dp(11));
        mPadding = dp(5);
        mOffsetX = dp(1);
        mOffsetY = dp(1);
    }

    /**
     * Converts dp to pixels by screen density. For example, at density 2.0, dp(11) gives 22 px.
     */
    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    public Badge setBadgeNumber(int number) {
        mNumber = number;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isDpValue) {
        mTextPaint.setTextSize(isDpValue ? dp(size) : size);
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        mOffsetX = isDpValue ? dp(offsetX) : offsetX;
        mOffsetY = isDpValue ? dp(offsetY) : offsetY;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgePadding(float padding, boolean isDpValue) {
        mPadding = isDpValue ? dp(padding) : padding;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        mGravity = gravity;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        mBackgroundPaint.setColor(color);
        invalidate();
        return this;
    }

    @Override
    public Badge bindTarget(View targetView) {
        // Android refuses to add a view that already has a parent, so the badge leaves any earlier
        // target first.
        hide(false);
        // For a ViewGroup target, the badge is added as its last child at the group's full size.
        if (targetView instanceof ViewGroup) {
            ((ViewGroup) targetView).addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (targetView != null && targetView.getParent() instanceof ViewGroup) {
            // The FrameLayout takes the target's index, layout params and id, so it sits where the
            // target sat. A null target, or one without a ViewGroup parent, leaves the badge
            // unattached.
            ViewGroup parent = (ViewGroup) targetView.getParent();
            int index = parent.indexOfChild(targetView);
            ViewGroup.LayoutParams params = targetView.getLayoutParams();
            parent.removeView(targetView);
            FrameLayout container = new FrameLayout(getContext());
            container.setId(targetView.getId());
            container.addView(targetView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            container.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            parent.addView(container, index, params);
        }
        return this;
    }

    @Override
    public void hide(boolean animate) {
        ViewParent parent = getParent();
        // Only the badge leaves; a FrameLayout that bindTarget wrapped around the target stays in
        // place.
        if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(this);
    }

    /**
     * The text shown: nothing for 0 or less, "99+" past 99.
     */
    String badgeText() {
        // For example, 0 or -3 gives "", 42 gives "42" and 150 gives "99+".
        if (mNumber <= 0) return "";
        return mNumber > 99 ? "99+" : String.valueOf(mNumber);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = badgeText();
        if (text.isEmpty()) return;
        mTextPaint.getTextBounds(text, 0, text.length(), mTextBounds);
        // Width is never less than height, so a single digit gives a circle. For example, with
        // text bounds 16 high and padding 10, height is 36. "7" measuring 12 gives width max(36,
        // 32) = 36, a circle. "99+" measuring 40 gives a 60-wide pill.
        float height = mTextBounds.height() + mPadding * 2;
        float width = Math.max(height, mTextPaint.measureText(text) + mPadding * 2);
        // Absolute gravity turns START and END into LEFT or RIGHT by layout direction. Any
        // horizontal value other than LEFT, centre included, places the badge at the right edge.
        int horizontal = Gravity.getAbsoluteGravity(mGravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        float left = horizontal == Gravity.LEFT ? mOffsetX : getWidth() - width - mOffsetX;
        // Only BOTTOM goes to the bottom edge; TOP and vertical centre both use the top offset.
        float top = (mGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM
                ? getHeight() - height - mOffsetY : mOffsetY;
        mBadgeRect.set(left, top, left + width, top + height);
        // A corner radius of half the height gives fully round ends.
        canvas.drawRoundRect(mBadgeRect, height / 2, height / 2, mBackgroundPaint);
        float textWidth = mTextPaint.measureText(text);
        // The text bounds sit above the baseline, so their top is negative. Taking exactCenterY
        // away from the rect's centre centres the glyphs. For example, bounds from -16 to 0 give
        // -8, so the baseline is centerY + 8.
        canvas.drawText(text, mBadgeRect.centerX() - textWidth / 2,
                mBadgeRect.centerY() - mTextBounds.exactCenterY(), mTextPaint);
    }
}
