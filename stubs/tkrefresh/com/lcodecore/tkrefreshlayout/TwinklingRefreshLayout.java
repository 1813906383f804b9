// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout): pull-to-refresh and pull-up load-more around one content view.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Wraps its content (its first child). Pulled down at the content's top, the content follows
 * the finger at half speed and the header grows; released past the header height it stays
 * open and onRefresh runs until finishRefreshing(). Pulled up at the content's end the same
 * happens below it with onLoadMore and finishLoadmore().
 */
public class TwinklingRefreshLayout extends FrameLayout {
    private static final int NONE = 0, DOWN = 1, UP = 2;

    private final float headHeight;
    private final float maxHeadHeight;
    private final float bottomHeight;
    private final float maxBottomHeight;
    private final int touchSlop;

    private IHeaderView headerView;
    private IBottomView bottomView;
    private RefreshListenerAdapter listener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean refreshing;
    private boolean loading;
    private int mode = NONE;
    private float downY;
    private float pulled;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        headHeight = 60 * density;
        maxHeadHeight = 120 * density;
        bottomHeight = 50 * density;
        maxBottomHeight = 100 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(IHeaderView headerView) {
        if (this.headerView != null) removeView(this.headerView.getView());
        this.headerView = headerView;
        if (headerView != null) addView(headerView.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, 0, Gravity.TOP));
    }

    public void setBottomView(IBottomView bottomView) {
        if (this.bottomView != null) removeView(this.bottomView.getView());
        this.bottomView = bottomView;
        if (bottomView != null) addView(bottomView.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, 0, Gravity.BOTTOM));
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setEnableRefresh(boolean enableRefresh) {
        this.enableRefresh = enableRefresh;
    }

    public void setEnableLoadmore(boolean enableLoadmore) {
        this.enableLoadmore = enableLoadmore;
    }

    public void finishRefreshing() {
        if (!refreshing) return;
        refreshing = false;
        settle(DOWN, 0);
        if (headerView != null) headerView.reset();
    }

    public void finishLoadmore() {
        if (!loading) return;
        loading = false;
        settle(UP, 0);
        if (bottomView != null) bottomView.reset();
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((headerView == null || child != headerView.getView())
                    && (bottomView == null || child != bottomView.getView())) return child;
        }
        return null;
    }

    /** Starts a pull once the finger has moved past the slop toward an edge the content is at. */
    private boolean startPull(MotionEvent event) {
        View content = content();
        if (content == null || refreshing || loading) return false;
        float dy = event.getY() - downY;
        if (dy > touchSlop && enableRefresh && !content.canScrollVertically(-1)) {
            mode = DOWN;
        } else if (dy < -touchSlop && enableLoadmore && !content.canScrollVertically(1)) {
            mode = UP;
        } else {
            return false;
        }
        downY = event.getY();
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                mode = NONE;
                return false;
            case MotionEvent.ACTION_MOVE:
                return mode != NONE || startPull(event);
            default:
                return mode != NONE;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                mode = NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == NONE && !startPull(event)) return true;
                float offset = (event.getY() - downY) / 2;
                if (mode == DOWN) pull(Math.max(0, Math.min(offset, maxHeadHeight)));
                else pull(Math.max(0, Math.min(-offset, maxBottomHeight)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
            default:
                return true;
        }
    }

    private void pull(float distance) {
        settle(mode, distance);
        if (mode == DOWN && headerView != null) {
            headerView.onPullingDown(distance / headHeight, maxHeadHeight, headHeight);
        } else if (mode == UP && bottomView != null) {
            bottomView.onPullingUp(distance / bottomHeight, maxBottomHeight, bottomHeight);
        }
    }

    private void release() {
        int released = mode;
        mode = NONE;
        if (released == DOWN && pulled >= headHeight) {
            refreshing = true;
            settle(DOWN, headHeight);
            if (headerView != null) headerView.startAnim(maxHeadHeight, headHeight);
            // Only onRefresh and onLoadMore reach the listener here, while the library's adapter
            // also gets pulling, releasing and finish callbacks.
            if (listener != null) listener.onRefresh(this);
        } else if (released == UP && pulled >= bottomHeight) {
            loading = true;
            settle(UP, bottomHeight);
            if (bottomView != null) bottomView.startAnim(maxBottomHeight, bottomHeight);
            if (listener != null) listener.onLoadMore(this);
        } else if (released != NONE) {
            settle(released, 0);
            if (released == DOWN && headerView != null) headerView.reset();
            if (released == UP && bottomView != null) bottomView.reset();
        }
    }

    /** Moves the content by the distance and gives the header or footer that height. */
    private void settle(int direction, float distance) {
        // Jumps straight to the distance, while the library animates the header and content there
        // and back.
        pulled = distance;
        View content = content();
        if (content != null) content.setTranslationY(direction == DOWN ? distance : -distance);
        View edge = direction == DOWN
                ? (headerView == null ? null : headerView.getView())
                : (bottomView == null ? null : bottomView.getView());
        if (edge != null) {
            LayoutParams lp = (LayoutParams) edge.getLayoutParams();
            lp.height = (int) distance;
            edge.setLayoutParams(lp);
        }
    }
}
