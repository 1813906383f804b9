/*
 * Centered popup whose two buttons both dismiss it; only the tips_pw button first sets the flag
 * that the fragment's dismiss callback reads to choose its next screen.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.profile.account_setting

import android.annotation.SuppressLint
import android.content.Context
import android.view.View

import com.lxj.xpopup.core.CenterPopupView
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.core.practical.hideSysUI
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

@SuppressLint("ViewConstructor")
internal class AccountSettingPop(context: Context) : CenterPopupView(context) {

    /**
     * 是否点击的 密码设置弹窗的跳转按钮
     */
    var tips_pw = false

    override fun getImplLayoutId(): Int {
        return R.layout.tuh_dang_account_setting_pop
    }

    override fun getMaxWidth(): Int {
        // Example: a screen width of 1000 gives 600 in landscape and 900 otherwise, with toInt
        // truncating any fraction.
        return if (TuhDangScrip.gameScreenIsLandscape()) {
            (TuhDangScrip.onScreenWidth() * 0.6f).toInt()
        } else {
            (TuhDangScrip.onScreenWidth() * 0.90f).toInt()
        }
    }

    override fun onCreate() {
        super.onCreate()

        findViewById<View>(R.id.exit).setOnClickListener {
            dismiss()
        }

        findViewById<View>(R.id.tips_pw).setOnClickListener {
            // Set before dismiss so the flag is already true when the dismissal callbacks read it.
            tips_pw = true
            dismiss()
        }

    }

    override fun onDismiss() {
        super.onDismiss()
        context.hideSysUI()
    }

}
