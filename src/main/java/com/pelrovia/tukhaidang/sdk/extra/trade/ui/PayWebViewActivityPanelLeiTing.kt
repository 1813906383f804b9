/*
 * Hosts the payment web page panel in its own activity and hands the outcome back through the
 * activity result. entry or createIntent packs the referer, pay type, URL and half-width flag into
 * extras, and onCreate reads them under the same keys to build a PayWebViewViewPanel on the root
 * container. The activity serves as the panel's proxy: removing all panels finishes it, and a back
 * press sets a RESULT_CODE_5 result marked PAY_WEB_VIEW_BACK before the default back handling
 * runs.
 */
package com.pelrovia.tukhaidang.sdk.extra.trade.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelProxy
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelRootView
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelView
import com.pelrovia.tukhaidang.sdk.core.theory.ui.activity.TheoryActivity
import com.pelrovia.tukhaidang.sdk.extra.trade.PayWebViewActivityIdeal
import com.pelrovia.tukhaidang.sdk.practical.user_info.entity.Constants

class PayWebViewActivityPanelLeiTing : TheoryActivity(), ViewPanelProxy, PayWebViewActivityIdeal {
    private var mRootContainer: ViewPanelRootView? = null


    override fun addToParent(proxy: ViewPanelProxy?) {
        // super<ViewPanelProxy> explicitly selects the interface's default body, as Kotlin
        // requires when a member is inherited from more than one supertype.
        super<ViewPanelProxy>.addToParent(proxy)
    }

    override fun addToParent(view: ViewPanelView?) {
        super<ViewPanelProxy>.addToParent(view)
    }

    override fun onBackPressedSupport() {
        // If the topmost panel has a previous view, the back press is swallowed here: no result is
        // set and the activity stays open.
        mRootContainer?.getLastViewHolderContentView()?.also {
            if (it.mPreView != null) {
                return
            }
        }
        // pageBack runs first so the back-marked result is in place before the default back
        // handling.
        pageBack()
        super.onBackPressedSupport()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tuh_dang_chanel_seven_play_pay_webview_activity)
        mRootContainer = findViewById(R.id.mRootContainer)
        mRootContainer?.also {
            // Missing extras fall back to empty strings and false; the keys must match those
            // written in createIntent.
            PayWebViewViewPanel(this, it).setUrl(intent.getStringExtra("mUrl") ?: "")
                .setPayType(intent.getStringExtra("mPayType") ?: "")
                .isByHalf(intent.getBooleanExtra("isHalf", false))
                .setReferer(intent.getStringExtra("mReferer") ?: "")
                .addToParent(this)
        }
    }

    override fun onReViews() {
        super<ViewPanelProxy>.onReViews()
    }

    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        super<ViewPanelProxy>.onStateChanged(owner, event)
    }

    override fun pageBack() {
        val data = Intent()
        data.putExtra("PAY_WEB_VIEW_BACK", true)
        // setResult replaces any earlier result, including the PayWebViewResult one the panel sets
        // on payment success.
        setResult(Constants.RESULT_CODE_5, data)
    }

    override fun removeAllFromParent() {
        // Removing every panel ends the activity instead of leaving it empty.
        finish()
    }

    override fun removeFromParent() {
        super<ViewPanelProxy>.removeFromParent()
    }

    companion object {
        @JvmStatic
        fun entry(
            mContext: Context,
            mReferer: String = "",
            mPayType: String = "",
            mUrl: String = "",
            isHalf: Boolean = false
        ) {
            mContext.startActivity(
                createIntent(
                    mContext = mContext,
                    mReferer = mReferer,
                    mPayType = mPayType,
                    mUrl = mUrl,
                    isHalf = isHalf
                )
            )
        }

        @JvmStatic
        fun createIntent(
            mContext: Context,
            mReferer: String = "",
            mPayType: String = "",
            mUrl: String = "",
            isHalf: Boolean = false
        ): Intent {
            return Intent(mContext, PayWebViewActivityPanelLeiTing::class.java).apply {
                putExtra("mReferer", mReferer)
                putExtra("mPayType", mPayType)
                putExtra("mUrl", mUrl)
                putExtra("isHalf", isHalf)
            }
        }
    }
}
