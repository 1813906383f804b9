// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout): what a pull-to-refresh header shows.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IHeaderView {
    /** The view shown above the content; the layout gives it the pulled height. */
    View getView();

    /** While pulled: fraction is pulled / headHeight (1 and more: release refreshes). */
    void onPullingDown(float fraction, float maxHeadHeight, float headHeight);

    /** Released past headHeight: the refresh runs until finishRefreshing(). */
    void startAnim(float maxHeadHeight, float headHeight);

    /** Back at rest: the pull ended or the refresh finished. */
    void reset();
}
