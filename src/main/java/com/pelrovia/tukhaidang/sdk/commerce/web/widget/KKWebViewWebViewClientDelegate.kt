/*
 * Lists the three page callbacks that KKWebViewWebViewClient forwards and KKWebView implements to
 * track loading and route URLs.
 */
package com.pelrovia.tukhaidang.sdk.commerce.web.widget

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView

internal interface KKWebViewWebViewClientDelegate {
    fun onPageFinished(view: WebView?, url: String?)

    fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)

    fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean
}
