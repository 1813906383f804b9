/*
 * Holds the method page script can call through the object KKWebView registers as androidObject.
 */
package com.pelrovia.tukhaidang.sdk.commerce.web.widget

import android.app.Activity
import android.webkit.JavascriptInterface

internal open class WebViewJsTalking(private val mActivity: Activity) {

    /**
     * js 调用
     */
    @JavascriptInterface
    fun notify_2(): String {
        return "";
    }
}
