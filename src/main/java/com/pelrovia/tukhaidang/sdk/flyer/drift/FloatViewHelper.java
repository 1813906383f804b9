/*
 * Owns one shared overlay container that hosts the floating child views. createFloatView builds it
 * lazily from the child's context, replaces any child of the same class, adds the new one and
 * shows the container on that child's Activity, and closeFloatView removes a child.
 */
package com.pelrovia.tukhaidang.sdk.flyer.drift;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

public class FloatViewHelper {
    private KKFloatViewLayout mFloatView;

    private FloatViewHelper() {
    }

    private static final class ManagerHolder {
        private static final FloatViewHelper HOLDER = new FloatViewHelper();
    }

    public static FloatViewHelper getInstance() {
        return ManagerHolder.HOLDER;
    }

    /**
     * Children are matched by simple class name, so each overlay kind appears once and creating a
     * second icon replaces the first. The child's context must be an Activity for the cast in show
     * to succeed.
     */
    public boolean createFloatView(KKFloatView children, FrameLayout.LayoutParams params) {
        if (mFloatView == null) {
            mFloatView = new KKFloatViewLayout(children.getContext());
        }
        String flag = "";
        flag += children.getClass().getSimpleName();
        int childCount = mFloatView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child      = mFloatView.getChildAt(i);
            String childTag = "";
            childTag += child.getClass().getSimpleName();
            if (childTag.equals(flag)) {
                mFloatView.removeView(child);
            }
        }
        mFloatView.addView(children, params);
        return mFloatView.show((Activity) children.getContext(), params);
    }

    /**
     * Removes this child only; closing the last one closes and drops the container, so the next
     * create builds a fresh one.
     */
    public void closeFloatView(KKFloatView floatView) {
        if (floatView == null) {
            return;
        }
        if (mFloatView != null) {
            mFloatView.removeView(floatView);
            if (mFloatView.getChildCount() > 0) {
                return;
            }
            mFloatView.close();
        }
        mFloatView = null;
    }

    public final Point   mStartPoint       = new Point(0, 0);
    //标记位置是否改变
    public       boolean isStartPointChanged = false;
}
