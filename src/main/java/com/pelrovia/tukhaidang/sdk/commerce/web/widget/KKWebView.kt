/*
 * Shows web pages in a self-configured WebView that clears cookies when built and receives its
 * clients' page, URL and file-chooser callbacks through their delegate interfaces.
 * shouldOverrideUrlLoading decides each link the page follows: the pay success marker sets the
 * result and closes the screen, non-http links open outside apps, and http links load here. The
 * context must be an Activity, and an AppCompatActivity for file picking. Owners show content with
 * withLoad, then call onDestroy.
 */
package com.pelrovia.tukhaidang.sdk.commerce.web.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import com.pelrovia.tukhaidang.sdk.practical.user_info.entity.Constants

/**
 * Serves as both client delegates and the download listener, so every forwarded callback lands
 * here; it is open so subclasses can change onPaySuccess.
 */
internal open class KKWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs), KKWebViewWebViewClientDelegate, KKWebViewWebChromeClientDelegate, DownloadListener {

    companion object {
        const val androidObject = "androidObject";
    }

    /**
     * Created during construction by casting the context, so building the view outside an Activity
     * throws.
     */
    private val mWebViewJsTalking = WebViewJsTalking(context as Activity)

    /**
     * 是否完成加载
     */
    private var isPageFinished: Boolean = false

    init {

        val mWebSettings = settings
        mWebSettings.run {
            // Script must be on for the androidObject bridge registered below to be callable.
            javaScriptEnabled = true
            useWideViewPort = true
            builtInZoomControls = true
            displayZoomControls = false
            setSupportZoom(true)
            setSavePassword(false)
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW // an Https page loads no Http resources
            loadWithOverviewMode = true //缩放至屏幕的大小
        }

        // 默认清除cookie
        clearCookies()

        // 注册 webview client监听
        webViewClient = KKWebViewWebViewClient(this)

        webChromeClient = KKWebViewWebChromeClient(this)
        // 下载文件的回调
        setDownloadListener(this);

        // 交互对象
        addJavascriptInterface(mWebViewJsTalking, androidObject);
    }

    /**
     * Passes the chooser intent through unchanged and keeps the raw result code and data for
     * FileChooserParams.parseResult.
     */
    private val fileChooserContract = object : ActivityResultContract<Intent, Map<String, Any>>() {
        override fun createIntent(context: Context, input: Intent): Intent {
            return input;
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Map<String, Any> {
            // A null result intent, as when nothing is picked, becomes an empty Intent so the cast
            // in the callback holds.
            return mapOf(
                    "resultCode" to resultCode,
                    "intent" to (intent ?: Intent())
            );
        }
    };

    private fun clearCookies() {
        // Clears the app-wide CookieManager, so cookies held by any other WebView in the app are
        // removed too.
        CookieManager.getInstance().removeAllCookie();
    }

    // 通过反射清空 BrowserFrame 的静态回调引用
    @SuppressLint("DiscouragedPrivateApi")
    private fun releaseAllWebViewCallback() {
        try {
            // Any failure to find or set the static field is only logged.
            val browserFrame = Class.forName("android.webkit.BrowserFrame")
            val sConfigCallbackField = browserFrame.getDeclaredField("sConfigCallback")
            if (sConfigCallbackField != null) {
                sConfigCallbackField.setAccessible(true);
                sConfigCallbackField.set(null, null);
            }
        } catch (e: Exception) {
            Log.e("PayWebViewActivityPanel", "ActivityWebView.class::" + e);
        }
    }

    fun onDestroy() {
        // Hides and empties the view before destroying it, then drops the bridge, the static
        // callback and the chooser launcher.
        visibility = View.GONE;
        removeAllViews()
        destroy();

        removeJavascriptInterface(androidObject);
        releaseAllWebViewCallback()
        mFileChooserLauncher?.unregister();
        mFileChooserLauncher = null;
    }


    override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        // Nothing is saved here; the URL goes to whatever app handles a browsable VIEW intent.
        val mActivity = context as Activity
        val intent = Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.data = Uri.parse(url);
        mActivity.startActivity(intent);
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back closes the whole screen rather than stepping back through page history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val mActivity = context as Activity
            mActivity.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event)
    }

    fun onNewJsTalking(mWebViewJsTalking: WebViewJsTalking) {
        addJavascriptInterface(mWebViewJsTalking, androidObject);
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        // Cleared in onPageStarted, so getOnPageFinished is true only between a finish and the
        // next start.
        isPageFinished = true;
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        isPageFinished = false;
    }

    fun getOnPageFinished(): Boolean {
        return isPageFinished;
    }

    private var mFileChooserLauncher: ActivityResultLauncher<Intent>? = null;

    // 当前等待选择结果的回调
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null;

    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {

        val mActivity = context as AppCompatActivity
        mFilePathCallback = filePathCallback;
        if (mFileChooserLauncher == null) {
            // Registered once under the fixed key "mWebView" outside any lifecycle, so onDestroy
            // must unregister it; results reach whichever callback was stored last.
            mFileChooserLauncher = mActivity.activityResultRegistry.register("mWebView", fileChooserContract, ActivityResultCallback { map ->
                mFilePathCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(map?.get("resultCode") as Int, map["intent"] as Intent))
            })
        }
        mFileChooserLauncher?.launch(fileChooserParams?.createIntent());
        // Returning true promises the WebView that the stored callback will be answered.
        return true;
    }

    fun withLoad(mUrl: String) {
        loadUrl(mUrl);
    }

    fun withLoad(mUrl: String, dataStr: String) {
        loadDataWithBaseURL(mUrl, dataStr, "text/html", "UTF-8", null);
    }

    /**
     * The page reached the pay success marker; the screen closes right after.
     */
    protected open fun onPaySuccess(mActivity: Activity) {
        // Only sets RESULT_CODE_5 with an empty intent; the caller finishes the activity
        // afterwards.
        mActivity.setResult(Constants.RESULT_CODE_5, Intent());
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A null request turns into the text "null", which fails the http test below.
        val mUrl = request?.url.toString()
        val mActivity = context as Activity
        if (mUrl.contains("pay_success.html")) {
            onPaySuccess(mActivity)
            mActivity.finish();
            return true;
        }

        // The prefix also matches https; a link like tel:123 opens an outside app, and one no app
        // can handle is only printed.
        if (!mUrl.startsWith("http")) {
            try {
                val mIntent = Intent(Intent.ACTION_VIEW, Uri.parse(mUrl))
                mIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                mActivity.startActivity(mIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // http links are reloaded by hand; returning true below means the WebView never loads
            // a link on its own.
            view?.loadUrl(mUrl)
        }
        return true;
    }
}
