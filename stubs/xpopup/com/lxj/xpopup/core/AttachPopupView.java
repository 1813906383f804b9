// Stand-in for XPopup (com.lxj.xpopup): a popup attached to a view, below it or above it when there is no room below.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class AttachPopupView extends BasePopupView {
    public AttachPopupView(Context context) {
        super(context);
    }

    @Override
    int frameGravity() {
        return Gravity.TOP | Gravity.START;
    }

    /** Anchors at atView, else at the last touch on the watched view. */
    @Override
    void place(LayoutParams lp, ViewGroup host) {
        int[] hostAt = new int[2];
        host.getLocationOnScreen(hostAt);
        int left, top, bottom;
        View atView = popupInfo.atView;
        if (atView != null) {
            int[] at = new int[2];
            atView.getLocationOnScreen(at);
            left = at[0] - hostAt[0];
            top = at[1] - hostAt[1];
            bottom = top + atView.getHeight();
        } else if (popupInfo.touchPoint != null) {
            left = (int) popupInfo.touchPoint.x - hostAt[0];
            top = (int) popupInfo.touchPoint.y - hostAt[1];
            bottom = top;
        } else {
            // With neither atView nor a touch point, this stub centres the popup, whereas XPopup's
            // AttachPopupView throws IllegalArgumentException.
            lp.gravity = Gravity.CENTER;
            return;
        }
        int width = lp.width, height = lp.height;
        if (width < 0 || height < 0) {
            View frame = contentFrame();
            frame.measure(MeasureSpec.makeMeasureSpec(host.getWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(host.getHeight(), MeasureSpec.AT_MOST));
            if (width < 0) width = frame.getMeasuredWidth();
            if (height < 0) height = frame.getMeasuredHeight();
        }
        int available = host.getHeight() - getPaddingBottom();
        boolean above = bottom + height > available && top - height >= getPaddingTop();
        lp.leftMargin = Math.max(0, Math.min(left, host.getWidth() - width));
        lp.topMargin = (above ? top - height : bottom) - getPaddingTop();
    }
}
