/*
 * Declares the file-chooser hook that KKWebViewWebChromeClient calls and KKWebView implements,
 * with WebChromeClient's own signature.
 */
package com.pelrovia.tukhaidang.sdk.commerce.web.widget

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

internal interface KKWebViewWebChromeClientDelegate {
    fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean

}
