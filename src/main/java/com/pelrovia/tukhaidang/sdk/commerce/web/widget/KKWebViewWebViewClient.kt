/*
 * Passes page start, page finish and URL-loading decisions from the WebView to its delegate, which
 * is KKWebView in this code.
 */
package com.pelrovia.tukhaidang.sdk.commerce.web.widget

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

internal class KKWebViewWebViewClient(private val mDelegate: KKWebViewWebViewClientDelegate) : WebViewClient() {

    /**
     * The super call runs first, so the delegate sees each event after the default handling; URL
     * decisions use the delegate's result alone.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        this.mDelegate.onPageFinished(view, url);
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)

        this.mDelegate.onPageStarted(view, url, favicon);
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return mDelegate.shouldOverrideUrlLoading(view, request)
    }
}
