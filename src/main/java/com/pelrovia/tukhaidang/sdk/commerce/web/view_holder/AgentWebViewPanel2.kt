/*
 * Shows a web page inside a panel with an app icon, a left title and an optional right text
 * button, and can close itself or end the hosting activity. The setters store url and leftTitle,
 * and initView later reads them to fill the header and start loading, so they must be called
 * before initView runs. A 500 ms poll on the web view's page-finished flag fades out the progress
 * bar. Closing the panel always destroys the web view after the base class removes it.
 */
package com.pelrovia.tukhaidang.sdk.commerce.web.view_holder

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.web.widget.KKWebView
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.AbsViewPanel
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelView
import com.pelrovia.tukhaidang.sdk.core.practical.goneAlphaAnimation
import com.pelrovia.tukhaidang.sdk.core.practical.visibleFromLeftAnimation
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

class AgentWebViewPanel2(context: Context, mParentView: ViewGroup) : AbsViewPanel(
    context, mParentView
), View.OnClickListener {

    private var url = ""
    private var mProgressBar: ProgressBar? = null

    private var mIcon: ImageView? = null
    private var mTitle: TextView? = null
    private var mWebView: KKWebView? = null

    private var mWebViewSw: TextView? = null
    private var leftTitle: String = ""
    private var rightTitle: String = ""
    private var isHalfWidth = false

    /**
     * The panel starts hidden; enterInAnim makes it visible with a slide-in.
     */
    init {
        mContentView?.visibility = View.GONE
    }

    /**
     *轮询等待页面加载完成，然后隐藏进度条
     */
    private fun onWebViewStyle() {
        // If mWebView is null the call yields null, which is not false, so the else branch hides
        // the progress bar at once instead of polling forever.
        if (mWebView?.getOnPageFinished() == false) {
            mWebView?.postDelayed({
                this@AgentWebViewPanel2.onWebViewStyle()
            }, 500)
            return
        } else {
            mProgressBar?.goneAlphaAnimation()
        }
    }

    /**
     * The right button shows only when rightTitle is non-empty; an empty string hides it with
     * GONE.
     */
    private fun setUi() {
        mIcon?.setImageResource(AppUtils.getAppIconId())
        mTitle?.text = leftTitle
        mWebViewSw?.text = rightTitle
        if (rightTitle.isEmpty()) {
            mWebViewSw?.visibility = View.GONE
        } else {
            mWebViewSw?.visibility = View.VISIBLE

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.tuh_dang_july_web_view_2
    }

    /**
     * The view lookups must come before setUi and withLoad, which both read these fields; url is
     * logged and loaded exactly as last set by setWebUrl.
     */
    override fun initView() {
        mProgressBar = mContentView?.findViewById(R.id.mProgressBar)
        mIcon = mContentView?.findViewById(R.id.web_view_icon)
        mTitle = mContentView?.findViewById(R.id.web_view_title)
        mWebView = mContentView?.findViewById(R.id.web_view_frame)
        mWebViewSw = mContentView?.findViewById(R.id.tv_web_view_sw)
        // WebView 背景透明
        mWebView?.setBackgroundColor(Color.TRANSPARENT)
        mWebView?.background?.alpha = 0

        setUi()
        Log.d(TAG, "initView: $url")
        mWebView?.withLoad(url)
        // The back icon and the right text button share this class as their click listener, and
        // onClick tells them apart by id.
        val onClickIds = intArrayOf(R.id.img_web_view_back, R.id.tv_web_view_sw)
        for (onClickId in onClickIds) {
            mContentView?.findViewById<View>(onClickId)?.setOnClickListener(this)
        }
        // Exceptions from the first poll step are printed and swallowed, so initView still
        // completes.
        try {
            onWebViewStyle()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Fades the previous panel out while this one slides in from the left, so only one panel stays
     * visible.
     */
    override fun enterInAnim(mPreView: ViewPanelView?) {
        mPreView?.goneAlphaAnimation()
        mContentView?.visibleFromLeftAnimation()
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val layoutParams = super.layoutParams()
        // Half-width mode uses half the screen, e.g. 1080 px gives 540 px.
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        if (isHalfWidth) {
            layoutParams.width = (TuhDangScrip.onScreenWidth() * 0.5f).toInt()
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        return layoutParams
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_web_view_back -> {
                removeFromParent()
            }
            R.id.tv_web_view_sw -> {
                // Requires mContext to be an Activity, because the cast fails otherwise; the user
                // is cleared first, then the activity is finished.
                mContext.let {
                    (it as Activity)
                    TuhDangScrip.userEvent().userClear(it)
                    it.finish()
                }
            }
        }
    }

    fun setTitleTxt(leftTitle: String): AgentWebViewPanel2 {
        this.leftTitle = leftTitle
        return this
    }


    fun setWebUrl(url: String): AgentWebViewPanel2 {
        this.url = url
        return this
    }

    /**
     *会触发destroy
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mWebView?.onDestroy()
    }

    /**
     *会触发destroy
     */
    override fun removeFromParent() {
        super.removeFromParent()
        mWebView?.onDestroy()
    }

    companion object {
        private const val TAG = "V2WebViewViewHold"
    }

}
