package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.view

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.lcodecore.tkrefreshlayout.IBottomView
import com.pelrovia.tukhaidang.sdk.R

/**
 * Pull-up load-more footer: a line of text saying whether to keep pulling, to release, or that the
 * next page is loading.
 */
class SevenPlayLoadingView(context: Context) : AppCompatTextView(context), IBottomView {

    init {
        gravity = Gravity.CENTER
        setTextColor(ContextCompat.getColor(context, R.color.tuh_dang_uc_text_dim))
    }

    override fun getView(): View = this

    override fun onPullingUp(fraction: Float, maxBottomHeight: Float, bottomHeight: Float) {
        setText(
            if (fraction < 1f) R.string.tuh_dang_july_refresh_footer_pulling
            else R.string.tuh_dang_july_refresh_footer_release
        )
    }

    override fun startAnim(maxBottomHeight: Float, bottomHeight: Float) {
        setText(R.string.tuh_dang_july_refresh_footer_loading)
    }

    override fun reset() {
        setText(R.string.tuh_dang_july_refresh_footer_pulling)
    }
}
