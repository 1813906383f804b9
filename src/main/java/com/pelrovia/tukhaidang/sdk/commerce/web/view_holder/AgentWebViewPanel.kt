/*
 * A view panel that shows a KKWebView under a header with the app icon, a left title and an
 * optional right-side action text. The owner sets url, the titles and isHalfWidth as plain
 * properties. initView binds the views, fills the header and loads url, while layoutParams sizes
 * the panel. The back icon removes only this panel. The right text clears user state and finishes
 * the host activity. Both removal overrides destroy the web view.
 */
package com.pelrovia.tukhaidang.sdk.commerce.web.view_holder

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.AppUtils
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.web.widget.KKWebView
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.AbsViewPanel
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelView
import com.pelrovia.tukhaidang.sdk.core.practical.visibleFromLeftAnimation
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

class AgentWebViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener {
    override fun enterInAnim(mPreView: ViewPanelView?) {
        getMContentView()?.visibleFromLeftAnimation()
    }

    override fun getLayoutId(): Int {
        return R.layout.tuh_dang_july_web_view_1
    }

    var url = ""
    var leftTitle = ""
    var rightTitle = ""
    var isHalfWidth = false

    private var mWebView: KKWebView? = null
    private var mIcon: ImageView? = null
    private var mTitle: TextView? = null
    private var mWebViewSw: TextView? = null

    init {
        // The panel starts hidden. enterInAnim later runs visibleFromLeftAnimation on the content
        // view.
        getMContentView()?.visibility = View.GONE
    }

    private fun setUi() {
        mIcon?.setImageResource(AppUtils.getAppIconId())
        mTitle?.text = leftTitle
        mWebViewSw?.text = rightTitle
        // An empty right title hides the action text completely, so it cannot be tapped.
        if (rightTitle.isEmpty()) {
            mWebViewSw?.visibility = View.GONE
        }else{
            mWebViewSw?.visibility = View.VISIBLE
        }
    }

    override fun initView() {
        mIcon = getMContentView()?.findViewById(R.id.img_web_view_icon)
        mTitle = getMContentView()?.findViewById(R.id.tv_web_view_title)
        mWebView = getMContentView()?.findViewById(R.id.web_view_frame)
        mWebViewSw = getMContentView()?.findViewById(R.id.tv_web_view_sw)
        setUi()
        // Loads whatever url holds at this moment. Changing url afterwards does not reload the
        // page.
        mWebView?.withLoad(url)
        intArrayOf(
            R.id.img_web_view_back,
            R.id.tv_web_view_sw,
        ).apply {
            // Both views share this panel as their click listener, and onClick tells them apart by
            // view id.
            for (i in indices) {
                getMContentView()?.findViewById<View>(get(i))?.setOnClickListener(this@AgentWebViewPanel)
            }
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            // Half width is half the screen width, for example 1080 px gives 540. Otherwise the
            // panel takes the full parent width. Height always fills the parent.
            width = if (isHalfWidth){
                (0.5f * TuhDangScrip.onScreenWidth()).toInt()
            } else {
                ViewGroup.LayoutParams.MATCH_PARENT
            }
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_web_view_back -> {
                removeFromParent()
            }
            R.id.tv_web_view_sw -> {
                // Requires the panel's context to be an Activity. The cast throws otherwise.
                val activity = getMContext() as Activity
                TuhDangScrip.userEvent().userClear(activity)
                activity.finish()
            }
        }
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        // The web view is destroyed only after the base removal has run.
        mWebView?.onDestroy()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        mWebView?.onDestroy()
    }


}
