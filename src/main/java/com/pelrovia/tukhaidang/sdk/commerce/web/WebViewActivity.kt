/*
 * Hosts a single AgentWebViewPanel inside an activity. createIntent packs the titles, URL and a
 * half-width flag into extras, and onCreate reads them back into the panel before adding it to the
 * root container. entry starts the activity at full width. The page hook delegate is attached in
 * onCreate through withPage, and the ViewPanelProxy removeAllFromParent callback is routed to
 * finish().
 */
package com.pelrovia.tukhaidang.sdk.commerce.web

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.web.view_holder.AgentWebViewPanel
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelProxy
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelRootView
import com.pelrovia.tukhaidang.sdk.core.practical.PageHook
import com.pelrovia.tukhaidang.sdk.core.practical.PageHookImpl
import com.pelrovia.tukhaidang.sdk.core.theory.ui.activity.TheoryActivity

class WebViewActivity : TheoryActivity(), ViewPanelProxy,PageHook by PageHookImpl() {


    /**
     * Default back handling runs only when no root container or top panel is found, or when the
     * top panel has no previous panel.
     */
    override fun onBackPressedSupport() {
        // A panel with a previous panel underneath swallows the back press
        if (mRootContainer?.getLastViewHolderContentView()?.mPreView!=null)return
        super.onBackPressedSupport()
    }

    private var mWebView: AgentWebViewPanel? = null
    private  var mRootContainer: ViewPanelRootView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tuh_dang_july_web_view_frame)
        withPage(this)
        mRootContainer = findViewById(R.id.mRootContainerFrame)
        // Without the root frame no panel is created, and every safe call below then skips setup.
        if (mRootContainer!=null){
            mWebView = AgentWebViewPanel(this,mRootContainer!!)
        }
        // Missing extras fall back to empty strings, or to false for the width flag, so the panel
        // never receives null.
        mWebView?.url = intent.getStringExtra("url")?:""
        mWebView?.rightTitle = intent.getStringExtra("rightTitle")?:""
        mWebView?.leftTitle = intent.getStringExtra("leftTitle")?:""
        mWebView?.isHalfWidth = intent.getBooleanExtra("isHalfWidth",false)
        mWebView?.addToParent(this)
        // A click on the mFrame view finishes the whole activity, not just the panel.
        findViewById<View>(R.id.mFrame).setOnClickListener { finish() }
    }

    companion object {
        private const val TAG = "WebViewActivity"

        @JvmStatic
        fun createIntent(
            mContext: Context,
            leftTitle: String = "",
            rightTitle: String = "",
           isHalfWidth: Boolean  = false,
            url: String = ""
        ): Intent {
            val rIntent = Intent(mContext, WebViewActivity::class.java)
            rIntent.putExtra("leftTitle", leftTitle)
            rIntent.putExtra("rightTitle", rightTitle)
            rIntent.putExtra("url", url)
            rIntent.putExtra("isHalfWidth", isHalfWidth)
            // NEW_TASK lets the intent be started from a non-activity context, such as the
            // application context.
            rIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return rIntent
        }

        /**
         * Always opens at full width. Callers who need the half-width layout must build the intent
         * with createIntent instead.
         */
        @JvmStatic
        fun entry(
            mContext: Context,
            leftTitle: String = "",
            rightTitle: String = "",
            url: String = ""
        ) {
            val intent = createIntent(
                mContext,
                leftTitle = leftTitle,
                rightTitle = rightTitle,
                isHalfWidth = false,
                url = url
            )
            mContext.startActivity(intent)
        }
    }

    /**
     * Called through ViewPanelProxy, so closing all panels ends the activity itself.
     */
    override fun removeAllFromParent() {
        finish()
    }
}
