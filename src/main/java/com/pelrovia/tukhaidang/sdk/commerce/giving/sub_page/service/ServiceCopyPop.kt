/*
 * Centered popup that shows one tappable line built from mTitle; tapping it sets onIntent and
 * closes the popup. mTitle must be set before the popup is created, because onCreate reads it only
 * once. Callers read onIntent after dismissal to tell a tap from any other close, and every
 * dismissal calls hideSysUI.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service

import android.content.Context
import android.widget.TextView

import com.lxj.xpopup.core.CenterPopupView
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.core.practical.hideSysUI
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

class ServiceCopyPop(context: Context): CenterPopupView(context) {
    private var mCopyTxt: TextView? = null
    var mTitle = ""
    var onIntent = false
    override fun getImplLayoutId(): Int {
        return R.layout.tuh_dang_july_service_copy_pop
    }

    override fun getMaxWidth(): Int {
        // Caps the width at 40% of onScreenWidth, so 1080 gives 432.
        return (TuhDangScrip.onScreenWidth()*.4f).toInt()
    }

    override fun onCreate() {
        super.onCreate()
        mCopyTxt = findViewById(R.id.copy_txt)
        mCopyTxt?.text = TuhDangScrip.getContext().getString(R.string.tuh_dang_july_third_app_intent_to,mTitle)
        mCopyTxt?.setOnClickListener {
            // Set before dismiss() so the flag is already true when dismissal is reported.
            onIntent = true
            dismiss()
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        hideSysUI(context)
    }

}
