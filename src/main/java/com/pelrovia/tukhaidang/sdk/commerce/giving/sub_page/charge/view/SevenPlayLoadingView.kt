package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.view

import android.content.Context
import com.lcodecore.tkrefreshlayout.IBottomView
import com.pelrovia.tukhaidang.sdk.R

/**
 * Pull-up load-more footer: a line of text saying whether to keep pulling, to release, or that the
 * next page is loading.
 */
class SevenPlayLoadingView(context: Context) : SevenPlaySinaRefreshView(
    context,
    R.string.tuh_dang_july_refresh_footer_pulling,
    R.string.tuh_dang_july_refresh_footer_release,
    R.string.tuh_dang_july_refresh_footer_loading
), IBottomView {

    override fun onPullingUp(fraction: Float, maxBottomHeight: Float, bottomHeight: Float) =
        onPullingDown(fraction, maxBottomHeight, bottomHeight)
}
