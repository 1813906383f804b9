/*
 * Shows a centred popup with a charge's title and HTML description, both read from mChargeBean in
 * onCreate. The description is rendered through HtmlFormatter, with an image getter that loads
 * remote images into the same TextView. mChargeBean must be assigned before the popup is created,
 * because onCreate reads it only once.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.bean.ChargeBean
import com.pelrovia.tukhaidang.sdk.core.element.htmltextview.HtmlFormatter
import com.pelrovia.tukhaidang.sdk.core.element.htmltextview.HtmlFormatterBuilder
import com.pelrovia.tukhaidang.sdk.core.element.htmltextview.HtmlHttpImageGetter
import com.pelrovia.tukhaidang.sdk.core.practical.hideSysUI
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

class ChargeFragmentDesPop(context: Context) : CenterPopupView(context) {

    var mChargeBean: ChargeBean? = null

    /**
     * Set to true only by the read_over button, and any other way of closing leaves it false, so a
     * caller can tell an explicit acknowledgement from a plain dismissal.
     */
    var readOver = false

    override fun getImplLayoutId(): Int {
        return R.layout.tuh_dang_charge_fragment_des_pop
    }

    override fun getMaxHeight(): Int {
        // The height is capped at 80% of the screen height that TuhDangScrip reports, so a 2000 px
        // screen gives 1600.
        return (TuhDangScrip.onScreenHeight() * 0.8f).toInt()
    }


    override fun getMaxWidth(): Int {
        return (TuhDangScrip.onScreenWidth() * 0.5f).toInt()
    }


    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.read_over).setOnClickListener {
            readOver = true
            dismiss()
        }
        findViewById<TextView>(R.id.mTitle).let {
            it.text = mChargeBean?.info?.payDescriptionTitle
        }
        findViewById<TextView>(R.id.mDesTv).let {
            val html = HtmlFormatterBuilder()
                .setHtml(mChargeBean?.info?.payDescription)
                .setImageGetter(HtmlHttpImageGetter(it, true))
            it.text = HtmlFormatter.formatHtml(html)
        }
    }


    override fun onDismiss() {
        super.onDismiss()
        // This runs after the base dismissal, whichever way the popup was closed.
        context.hideSysUI()
    }
}
