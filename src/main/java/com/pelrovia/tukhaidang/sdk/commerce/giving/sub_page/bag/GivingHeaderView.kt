/*
 * Builds a header that holds a frame and a banner carousel. The banner is bound to a
 * GivingHeaderAdapter that starts with an empty list, and it gets a circle page indicator styled
 * from color and dimension resources. Callers feed banner items through the adapter property.
 * setBannerVisibility shows or hides the frame and the banner together.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.bag

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.BananerCircleIndicator
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.bag.bean.PresentPackBannerBean
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip
import com.youth.banner.Banner
import com.youth.banner.constant.IndicatorConfig

class GivingHeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private val mFrame: LinearLayout
    private val mBanner: Banner<PresentPackBannerBean, GivingHeaderAdapter>
    private val mAdapter: GivingHeaderAdapter

    init {
        // Passing this as the root attaches the inflated views to this LinearLayout, so the
        // findViewById calls below must come after it.
        inflate(context, R.layout.tuh_dang_gift_bag_fragment_header, this)
        mFrame = findViewById(R.id.mBag)
        mBanner = findViewById(R.id.mBanner)

        // The adapter starts empty, and items reach it later through the adapter property.
        mAdapter = GivingHeaderAdapter(mutableListOf(), context)

        // Banner page indicator
        mBanner.setIndicator(
            BananerCircleIndicator(context)
                .onNormalColor(R.color.tuh_dang_gift_bag_banner_normal_color)
                .onSelectedColor(R.color.tuh_dang_gift_bag_banner_selected_color)
                .onNormalWidth(R.dimen.tuh_dang_gift_bag_banner_normal_width)
                .onSelectedWidth(R.dimen.tuh_dang_gift_bag_banner_selected_width)
                .onIndicatorSpace(R.dimen.tuh_dang_gift_bag_banner_indicator_space)
                .onMargins(
                    IndicatorConfig.Margins(
                        0, 0, 0, TuhDangScrip.getContext().resources
                            .getDimension(R.dimen.tuh_dang_gift_bag_banner_margins).toInt()
                    )
                )
        )
        mBanner.setAdapter(mAdapter)
    }


    val adapter: GivingHeaderAdapter get() = mAdapter

    /**
     * Looks the frame up again on each call instead of returning mFrame, but it resolves the same
     * view id.
     */
    fun getFrameView(): View = findViewById(R.id.mBag)

    /**
     * One value drives both views, so passing View.GONE collapses the frame and the banner at
     * once.
     */
    fun setBannerVisibility(mVisibility: Int) {
        mFrame.visibility = mVisibility
        mBanner.visibility = mVisibility
    }

}
