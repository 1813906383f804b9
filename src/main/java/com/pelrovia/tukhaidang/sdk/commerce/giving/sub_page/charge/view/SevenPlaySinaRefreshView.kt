package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.view

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.lcodecore.tkrefreshlayout.IHeaderView
import com.pelrovia.tukhaidang.sdk.R

/**
 * Pull-to-refresh header: a line of text saying whether to keep pulling, to release, or that the
 * list is refreshing (SevenPlayLoadingView says the same of the next page).
 */
open class SevenPlaySinaRefreshView(
    context: Context,
    private val pulling: Int = R.string.tuh_dang_july_refresh_header_pulling,
    private val release: Int = R.string.tuh_dang_july_refresh_header_release,
    private val running: Int = R.string.tuh_dang_july_refresh_header_refreshing
) : AppCompatTextView(context), IHeaderView {

    init {
        gravity = Gravity.CENTER
        setTextColor(ContextCompat.getColor(context, R.color.tuh_dang_uc_text_dim))
    }

    override fun getView(): View = this

    override fun onPullingDown(fraction: Float, maxHeadHeight: Float, headHeight: Float) {
        setText(if (fraction < 1f) pulling else release)
    }

    override fun startAnim(maxHeadHeight: Float, headHeight: Float) {
        setText(running)
    }

    override fun reset() {
        setText(pulling)
    }
}
