/*
 * Floating notice panel that shows HTML-formatted text in its inflated layout and lets a caller
 * hook the close button. Each onCloseView call replaces the earlier click listener, and a null
 * callback makes clicks do nothing.
 */
package com.pelrovia.tukhaidang.sdk.flyer.drift

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import com.pelrovia.tukhaidang.sdk.R

class KKNoticeFloating @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    KKFloatView(context, attrs, defStyle) {

    private var hintTv: TextView? = null

    init {
        inflate(context, R.layout.tuh_dang_july_notice_v2, this)
        hintTv = findViewById(R.id.m_notice_tv)
    }

    fun onCloseView(callbacks: (() -> Unit)?) {
        findViewById<View>(R.id.m_notice_btn).setOnClickListener {
            callbacks?.invoke()
        }
    }

    fun setContent(mContent: String) {
        hintTv?.text = Html.fromHtml(mContent)
    }
}
