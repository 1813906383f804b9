package com.pelrovia.tukhaidang.sdk.extra.trade.ui.widgets

import android.app.Activity
import android.content.Context
import com.pelrovia.tukhaidang.sdk.commerce.web.widget.KKWebView

/**
 * Web view for a pay gateway page: KKWebView's settings, bridge and link handling, loaded with
 * the gateway's referer. When the page reaches the success marker, onPayResult hears true before
 * the screen closes.
 */
internal class PayWebView(context: Context) : KKWebView(context) {

    var onPayResult: ((Boolean) -> Unit)? = null

    /**
     * The payType names the channel of the page; the page itself needs only the url and referer.
     */
    fun withLoad(mReferer: String, mPayType: String, mUrl: String) {
        if (mReferer.isEmpty()) {
            loadUrl(mUrl)
        } else {
            loadUrl(mUrl, mapOf("Referer" to mReferer))
        }
    }

    override fun onPaySuccess(mActivity: Activity) {
        onPayResult?.invoke(true)
    }
}
