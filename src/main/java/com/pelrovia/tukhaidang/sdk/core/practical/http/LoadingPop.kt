/*
 * Shows the loading dialog that post() displays while a cancellable request runs: a centred 160×94
 * dp popup that inflates tuh_h_loader_layout.
 */
package com.pelrovia.tukhaidang.sdk.core.practical.http

import android.content.Context
import com.blankj.utilcode.util.SizeUtils
import com.lxj.xpopup.core.CenterPopupView
import com.pelrovia.tukhaidang.sdk.R

class LoadingPop(context: Context) : CenterPopupView(context) {
    override fun getImplLayoutId(): Int = R.layout.tuh_h_loader_layout

    override fun getPopupHeight(): Int {
        return SizeUtils.dp2px(94f)
    }

    override fun getPopupWidth(): Int {
        return SizeUtils.dp2px(160f)
    }
}
