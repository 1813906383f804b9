/*
 * Builds the payment web page panel: a header with the app icon, the app name and a back button,
 * above a PayWebView that fills its container. The chained setters store the referer, pay type,
 * URL and half-width flag; initView passes the first three to withLoad, and layoutParams uses the
 * flag for sizing. Payment results from the web view and back clicks both become RESULT_CODE_5
 * results on the hosting activity, and either removal path destroys the web view.
 */
package com.pelrovia.tukhaidang.sdk.extra.trade.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.blankj.utilcode.util.AppUtils
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.AbsViewPanel
import com.pelrovia.tukhaidang.sdk.extra.trade.PayWebViewActivityIdeal
import com.pelrovia.tukhaidang.sdk.extra.trade.ui.widgets.PayWebView
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip
import com.pelrovia.tukhaidang.sdk.practical.user_info.entity.Constants

class PayWebViewViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener {
    /**
     * Created in initView and null until then, so a removal before that skips the destroy call.
     */
    private var mPayWebView: PayWebView? = null
    private var mReferer = ""
    private var mPayType = ""
    private var isHalf = false
    private var mUrl = ""

    override fun getLayoutId(): Int {
        return R.layout.tuh_dang_chanel_seven_play_pay_web_view
    }

    override fun initView() {
        mContentView?.findViewById<ImageView>(R.id.web_view_icon)
            ?.setImageResource(AppUtils.getAppIconId())
        mContentView?.findViewById<TextView>(R.id.web_view_title)?.setText(AppUtils.getAppName())
        val mWebContainer = mContentView?.findViewById<ViewGroup>(R.id.web_container)
        val payWebView = PayWebView(mContext)
        mPayWebView = payWebView
        // The page's success marker reports the payment before the screen closes
        payWebView.onPayResult = { setOnResult(it) }
        mWebContainer?.addView(
            payWebView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        // Loads with the stored referer, pay type and URL, so the setters must run before
        // initView.
        mPayWebView?.withLoad(mReferer, mPayType, mUrl)

        // Every id in this array is wired to onClick; adding an id here routes that view's clicks
        // there too.
        intArrayOf(R.id.img_web_view_back)
            .map { mContentView?.findViewById<View>(it) }
            .forEach { it?.setOnClickListener(this) }
    }

    fun isByHalf(isHalf: Boolean): PayWebViewViewPanel {
        this.isHalf = isHalf
        return this
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        if (isHalf) {
            params.gravity = Gravity.START
            params.height = TuhDangScrip.onScreenHeight()
            // Half mode pins the panel to the start edge at half the screen width, so 1080 px wide
            // gives 540; the height is the full screen height in both modes.
            params.width = (TuhDangScrip.onScreenWidth() * 0.5f).toInt()
        } else {
            params.height = TuhDangScrip.onScreenHeight()
            params.width = TuhDangScrip.onScreenWidth()
        }
        return params
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_web_view_back -> {
                (mContext as? PayWebViewActivityIdeal)?.pageBack()
                removeFromParent()
            }
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        super.onStateChanged(source, event)
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mPayWebView?.onDestroy()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        // The web view is destroyed after the panel is detached, on both single and full removal.
        mPayWebView?.onDestroy()
    }

    fun setPayType(mPayType: String): PayWebViewViewPanel {
        this.mPayType = mPayType
        return this
    }

    fun setReferer(mReferer: String): PayWebViewViewPanel {
        this.mReferer = mReferer
        return this
    }

    fun setUrl(mUrl: String): PayWebViewViewPanel {
        this.mUrl = mUrl
        return this
    }

    private fun setOnResult(flag: Boolean) {
        (mContext as Activity).setResult(
            Constants.RESULT_CODE_5,
            Intent().apply {
                putExtra("PayWebViewResult", flag)
            }
        )
    }
}
