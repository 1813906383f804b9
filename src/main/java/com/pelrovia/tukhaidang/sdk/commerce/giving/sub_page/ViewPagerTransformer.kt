/*
 * Gives a cube-like turn around the vertical axis while pages scroll. A page at or left of the
 * centre pivots on its right edge, and one up to a full width right pivots on its left edge.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page

import android.view.View
import androidx.viewpager2.widget.ViewPager2

class ViewPagerTransformer : ViewPager2.PageTransformer {
    private val mMaxRotation = 90.0f
    override fun transformPage(page: View, position: Float) {
        if (position <= 0) {
            page.pivotX = page.measuredWidth * 1f
            page.pivotY = page.measuredHeight * 0.5f
            // The angle is 90 × position, so position -0.5 gives -45 degrees. Positions above 1
            // are left as they were.
            page.rotationY = mMaxRotation * position
        } else if (position <= 1) {
            page.pivotX = 0f
            page.pivotY = page.measuredHeight * 0.5f
            page.rotationY = mMaxRotation * position
        }
    }
}
