package com.pelrovia.tukhaidang.sdk.flyer.drift;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The container of the float views, laid over the activity's content. It takes every touch: a
 * tap is the children's clickFloat, a drag moves it, and on release it docks to the nearer side
 * edge. Children hear the side and the press through onInvalidate. The place is kept in
 * FloatViewHelper.mStartPoint for the next activity.
 */
public class KKFloatViewLayout extends FrameLayout {

    private final int mTouchSlop;
    private float mDownX, mDownY, mStartX, mStartY;
    private boolean mDragging;
    private boolean mOnLeft = true;

    public KKFloatViewLayout(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Adds the container to the activity's content, sized as the child's params; false when the
     * activity has no content view yet.
     */
    public boolean show(Activity activity, FrameLayout.LayoutParams params) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return false;
        }
        close();
        content.addView(this, new FrameLayout.LayoutParams(params.width, params.height));
        FloatViewHelper helper = FloatViewHelper.getInstance();
        Point start = helper.mStartPoint;
        if (!helper.isStartPointChanged) {
            // first show: left edge, a third down the screen
            start.set(0, getResources().getDisplayMetrics().heightPixels / 3);
        }
        mOnLeft = start.x == 0;
        setX(start.x);
        setY(start.y);
        // on the right edge once the parent's width is known
        post(() -> {
            if (!mOnLeft && getParent() != null) {
                setX(((View) getParent()).getWidth() - getWidth());
            }
        });
        onInvalidate(false);
        return true;
    }

    public void close() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mStartX = getX();
                mStartY = getY();
                mDragging = false;
                onInvalidate(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownX;
                float dy = event.getRawY() - mDownY;
                if (!mDragging && Math.hypot(dx, dy) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    setX(mStartX + dx);
                    setY(mStartY + dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    dock();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    for (int i = 0; i < getChildCount(); i++) {
                        if (getChildAt(i) instanceof KKFloatView) {
                            ((KKFloatView) getChildAt(i)).clickFloat();
                        }
                    }
                }
                onInvalidate(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * To the nearer side edge, kept inside the parent's height.
     */
    private void dock() {
        View parent = (View) getParent();
        if (parent == null) {
            return;
        }
        mOnLeft = getX() + getWidth() / 2f < parent.getWidth() / 2f;
        float x = mOnLeft ? 0 : parent.getWidth() - getWidth();
        float y = Math.max(0, Math.min(getY(), parent.getHeight() - getHeight()));
        setX(x);
        setY(y);
        FloatViewHelper helper = FloatViewHelper.getInstance();
        helper.mStartPoint.set((int) x, (int) y);
        helper.isStartPointChanged = true;
    }

    private void onInvalidate(boolean isActionDown) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof KKFloatView) {
                ((KKFloatView) getChildAt(i)).onInvalidate(mOnLeft, isActionDown);
            }
        }
    }
}
