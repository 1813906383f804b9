/*
 * Centered popup that hosts a login-tips panel in its own view-panel container and records whether
 * the user agreed when it closes. On create the tips holder is kept in mTips and added to
 * mUContainer; on dismiss isAgree copies the holder's flag, or false if no holder was created, and
 * the system UI is hidden again. Back presses and removeAllFromParent work through the panel
 * stack, the latter also dismissing the popup.
 */
package com.pelrovia.tukhaidang.sdk.commerce.logging

import android.content.Context

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.lxj.xpopup.core.CenterPopupView
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.logging.view_panel.GamerLoginTipsHolder
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelProxy
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelRootView
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelView
import com.pelrovia.tukhaidang.sdk.core.practical.hideSysUI
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

class LoggingAlertDialog(context: Context) : CenterPopupView(context), ViewPanelProxy {
    override fun getImplLayoutId(): Int {
        return R.layout.tuh_dang_login_alert_dialog
    }

    private var mTips: GamerLoginTipsHolder? = null

    /**
     * Meant to be read after dismissal; it stays false until onDismiss copies it.
     */
    var isAgree = false

    override fun onBackPressed(): Boolean {
        val lastView = mUContainer?.getLastViewHolderContentView()
        // Returning true consumes back so only the top panel is popped; at the root panel the
        // popup's default handling runs.
        if (lastView?.mPreView != null) {
            lastView.mCurrentProxy?.removeFromParent()
            return true
        } else {
            return super.onBackPressed()
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        super<ViewPanelProxy>.onStateChanged(source, event)
    }

    private var mUContainer: ViewPanelRootView? = null
    override fun onCreate() {
        super.onCreate()
        mUContainer = findViewById(R.id.mUContainer)
        mUContainer?.let {
            val holder = GamerLoginTipsHolder(context, it)
            mTips = holder
            mUContainer?.addViewHolder(this, holder)
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        hideSysUI(context)
        isAgree = mTips?.isAgree ?: false
    }

    override fun onReViews() {
        super<ViewPanelProxy>.onReViews()
    }

    override fun addToParent(view: ViewPanelView?) {
        super<ViewPanelProxy>.addToParent(view)
    }

    override fun addToParent(proxy: ViewPanelProxy?) {
        super<ViewPanelProxy>.addToParent(proxy)
    }

    override fun removeFromParent() {
        super<ViewPanelProxy>.removeFromParent()
    }

    override fun removeAllFromParent() {
        super<ViewPanelProxy>.removeAllFromParent()
        dismiss()
    }

    override fun getMaxWidth(): Int {
        // Landscape caps width at 60% of the screen, e.g. 2400 px gives 1440; portrait allows the
        // full width.
        return if (TuhDangScrip.gameScreenIsLandscape()) (TuhDangScrip.onScreenWidth() * 0.6f).toInt()
        else TuhDangScrip.onScreenWidth()
    }
}
