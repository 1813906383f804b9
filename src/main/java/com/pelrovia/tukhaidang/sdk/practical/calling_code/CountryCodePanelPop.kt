/*
 * Shows the country calling-code picker as a drawer popup that hosts a CountryCodePanelViewPanel.
 * Callers set anchorHeight, mCurrentCountryCode and callback before the popup is created, because
 * onCreate copies them into the panel only once. A pick goes from the panel's callback to this
 * class's callback, and then the popup closes. onShow passes the host window's status bar height
 * to the panel, and onDismiss hides the system UI again.
 */
package com.pelrovia.tukhaidang.sdk.practical.calling_code

import android.content.Context
import com.blankj.utilcode.util.SizeUtils
import com.lxj.xpopup.core.DrawerPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelProxy
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelRootView
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelView
import com.pelrovia.tukhaidang.sdk.core.practical.hideSysUI
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

class CountryCodePanelPop(context: Context) : DrawerPopupView(context), ViewPanelProxy {
    private var mCountryCodePanel: CountryCodePanelViewPanel?=null
    private val h = SizeUtils.dp2px(180f)
    var w=SizeUtils.dp2px(80f)
    var callback: ((CountryCodingV2) -> Unit)? = null
    var mCurrentCountryCode: CountryCodingV2?=null
    var anchorHeight=0
  /**
   * In landscape the drawer takes the full screen height and getPopupWidth halves the width. In
   * portrait the height is halved and the width is full, so a 1080 by 2340 portrait screen gives a
   * drawer 1170 px tall and 1080 px wide.
   */
  override fun getPopupHeight(): Int {
        return if (TuhDangScrip.gameScreenIsLandscape()) {
            TuhDangScrip.onScreenHeight()
        } else {
            (TuhDangScrip.onScreenHeight() * 0.5f).toInt()
        }
    }

    override fun getMaxHeight(): Int {
        return getPopupHeight()
    }

    override fun getPopupWidth(): Int {
        return if (TuhDangScrip.gameScreenIsLandscape()) {
            (TuhDangScrip.onScreenWidth() * 0.5f).toInt()
        } else {
            TuhDangScrip.onScreenWidth()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.tuh_dang_dialog_country_picker_pop
    }
  override  fun onCreate() {
        super.onCreate()
        val mPopContainer = findViewById<ViewPanelRootView>(R.id.mPopContainer)
        mCountryCodePanel = CountryCodePanelViewPanel(context, mPopContainer)

        mCountryCodePanel?.anchorHeight=anchorHeight
        mCountryCodePanel?.mCurrentCountryCode=mCurrentCountryCode
        mCountryCodePanel?.let { mPopContainer.addViewHolder(this, it) }
        // This is off so that a click does not make the panel remove itself. Instead, the callback
        // below dismisses the whole drawer.
        mCountryCodePanel?.isAutoDis = false
        mCountryCodePanel?.callback = {
            callback?.invoke(it)
          dismiss()
        }
    }
    override fun removeFromParent() {
        super.removeFromParent()
    }

    /**
     * After the base removal this also dismisses the drawer, so closing the panel through
     * removeAllFromParent closes the popup too.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        dismiss()
    }

    override fun addToParent(proxy: ViewPanelProxy?) {
        super.addToParent(proxy)
    }

    override fun addToParent(view: ViewPanelView?) {
        super.addToParent(view)
    }

    override fun onDismiss() {
        super.onDismiss()
        hideSysUI(context)
    }

    override fun onReViews() {
        super.onReViews()
    }

    override fun onShow() {
        super.onShow()
        val statusBarHeight = hostWindow?.let { XPopupUtils.getStatusBarHeight(it) } ?: 0
        mCountryCodePanel?.onStatusBar(statusBarHeight)
    }
}
