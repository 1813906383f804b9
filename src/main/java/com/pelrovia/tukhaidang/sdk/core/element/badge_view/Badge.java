package com.pelrovia.tukhaidang.sdk.core.element.badge_view;

import android.view.View;

/**
 * A number badge drawn over a target view; every setter returns the badge for chaining.
 */
public interface Badge {

    Badge setBadgeNumber(int number);

    Badge setBadgeTextSize(float size, boolean isDpValue);

    Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue);

    Badge setBadgePadding(float padding, boolean isDpValue);

    /**
     * Corner of the target the badge sits in (Gravity flags, e.g. START | TOP).
     */
    Badge setBadgeGravity(int gravity);

    Badge setBadgeBackgroundColor(int color);

    Badge bindTarget(View targetView);

    /**
     * Takes the badge off its target.
     */
    void hide(boolean animate);
}
