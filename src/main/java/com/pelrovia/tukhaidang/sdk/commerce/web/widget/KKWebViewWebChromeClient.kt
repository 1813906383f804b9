/*
 * Forwards only the file-chooser request to its delegate; other chrome events keep
 * WebChromeClient's default handling.
 */
package com.pelrovia.tukhaidang.sdk.commerce.web.widget

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

internal class KKWebViewWebChromeClient(private val mDelegate: KKWebViewWebChromeClientDelegate) : WebChromeClient() {

    /**
     * The delegate's boolean goes straight back to the WebView.
     */
    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
        return mDelegate.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }
}
