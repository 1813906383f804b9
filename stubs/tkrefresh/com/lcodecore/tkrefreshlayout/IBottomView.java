// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout): what a pull-up load-more footer shows.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IBottomView {
    /** The view shown below the content; the layout gives it the pulled height. */
    View getView();

    /** While pulled up: fraction is pulled / bottomHeight (1 and more: release loads more). */
    void onPullingUp(float fraction, float maxBottomHeight, float bottomHeight);

    /** Released past bottomHeight: the load runs until finishLoadmore(). */
    void startAnim(float maxBottomHeight, float bottomHeight);

    /** Back at rest: the pull ended or the load finished. */
    void reset();
}
