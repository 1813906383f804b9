/*
 * Shows an agreement-style web page in a centred box over a dimmed full-screen layer, sized from
 * the screen size read once at construction. After the page reports it has finished loading, the
 * panel hides the progress bar and injects JavaScript that recolours the page body. Tapping the
 * back icon or mZone closes the panel, which also destroys the web view.
 */
package com.pelrovia.tukhaidang.sdk.commerce.web.view_holder

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.web.widget.KKWebView
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.AbsViewPanel
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelView
import com.pelrovia.tukhaidang.sdk.core.practical.goneAlphaAnimation
import com.pelrovia.tukhaidang.sdk.core.practical.visibleVerticalTranBottomAnimation
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

/**
 *用户协议等弹框
 *
 */
class UserDealPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(
    context, mParentView
), View.OnClickListener {
    private var url = ""
    private var mProgressBar: ProgressBar? = null
    private var mWebView: KKWebView? = null
    private var mZone: View? = null

    /**
     * Both sizes are read once when the panel is built, so a later rotation does not change the
     * box size computed in initView.
     */
    private val mScreenWidth = TuhDangScrip.onScreenWidth()
    private val mScreenHeight = TuhDangScrip.onScreenHeight()
    init {
        mContentView?.visibility = View.GONE
    }

    /**
     * Takes a string resource and, if it is longer than six characters, keeps only the last six
     * and adds '#', e.g. "#80112233" becomes "#112233"; strings of six characters or fewer are
     * returned unchanged.
     */
    private fun getColorString(i: Int): String {
        var string = TuhDangScrip.context.resources.getString(i)
        if (string.length > 6) {
            // 只保留后六位，转为 #RRGGBB
            string =string.substring(string.length - 6, string.length)
            string = "#$string"
        }
        return string
    }

    /**
     * Sets the body background to the converted colour and the text to white; document.body must
     * exist, which is why this runs only after the page has finished loading.
     */
    private fun injectJs() {
        val colorString = getColorString(R.color.tuh_dang_cs_333040)
        Log.d(TAG, "injectJs: $colorString")
        mWebView?.evaluateJavascript(
            "document.body.style.backgroundColor=\"$colorString\";document.body.style.color=\"white\";",
            null
        )
    }

    /**
     *轮询等待页面加载完成，然后隐藏进度条并注入样式
     */
    private fun onWebViewStyle() {
        // A null mWebView skips polling, and injectJs then does nothing because its call is
        // null-safe.
        if (mWebView?.getOnPageFinished() == false) {
            mWebView?.postDelayed({
                this@UserDealPanel.onWebViewStyle()
            }, 500)
            return
        } else {
            mProgressBar?.goneAlphaAnimation()
        }
        injectJs()
    }

    private fun setUi() {
    }

    override fun getLayoutId(): Int {
        return R.layout.tuh_dang_user_deal_panel
    }

    override fun initView() {
        mProgressBar = mContentView?.findViewById(R.id.mProgressBar)
        mWebView = mContentView?.findViewById(R.id.web_view_frame)
        mZone = mContentView?.findViewById(R.id.mZone)
        // The dim colour is applied 500 ms later, so the layer stays transparent while the panel
        // first appears.
        mZone?.postDelayed({
            mZone?.setBackgroundColor(ContextCompat.getColor(TuhDangScrip.context, R.color.tuh_dang_blackAlpha55))
        }, 500)
        mContentView?.findViewById<View>(R.id.mUserContent)?.apply {
            layoutParams = layoutParams?.also {
                // Landscape box is 63.5% wide by 75% high, e.g. 1920x1080 gives 1219x810; portrait
                // is 80% by 40%, e.g. 1080x1920 gives 864x768.
                if (TuhDangScrip.gameScreenIsLandscape()) {
                    it.height = (0.75f * mScreenHeight).toInt()
                    it.width = (0.635f * mScreenWidth).toInt()
                } else {
                    it.height = (0.4f * mScreenHeight).toInt()
                    it.width = (0.8f * mScreenWidth).toInt()
                }
            }
        }
        // WebView 背景透明
        mWebView?.setBackgroundColor(Color.TRANSPARENT)
        mWebView?.background?.alpha = 0
        // Hardware layer rendering is applied to the web view together with the transparent
        // background set above.
        mWebView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        setUi()
        Log.d(TAG, "initView: $url")
        mWebView?.withLoad(url)

        // Both views close the panel through the same removeFromParent path in onClick.
        val onClickIds =
            intArrayOf(R.id.img_web_view_back, R.id.mZone)
        for (onClickId in onClickIds) {
            mContentView?.findViewById<View>(onClickId)?.setOnClickListener(this)
        }
        try {
            onWebViewStyle()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike the left-sliding panel, the previous panel is left as it is; only this one animates
     * in from the bottom.
     */
    override fun enterInAnim(mPreView: ViewPanelView?) {
        mContentView?.visibleVerticalTranBottomAnimation()
    }

    /**
     * The panel itself fills the parent; the visible box size comes from mUserContent's params set
     * in initView.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        val layoutParams = super.layoutParams()
        layoutParams.gravity = Gravity.CENTER
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        return layoutParams
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mZone, R.id.img_web_view_back -> {
                removeFromParent()
            }
        }
    }

    fun setWebUrl(url: String): UserDealPanel {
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
        private const val TAG = "UserDealPanel"
    }

}
