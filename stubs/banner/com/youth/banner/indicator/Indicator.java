// Stand-in for youth banner (com.youth.banner): a page indicator the banner shows and keeps up to date.
package com.youth.banner.indicator;

import android.view.View;

import com.youth.banner.constant.IndicatorConfig;

public interface Indicator {
    View getIndicatorView();

    IndicatorConfig getIndicatorConfig();

    /** The number of pages changed (or the indicator was just attached). */
    void onPageChanged(int count, int currentPosition);

    void onPageSelected(int position);
}
