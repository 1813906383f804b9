/*
 * Hosts the login flow as an activity whose root container stacks view panels, choosing a
 * saved-account panel or the login panel on creation. Page-hook calls go to a PageHookImpl
 * delegate and panel-stack calls to the ViewPanelProxy defaults, except removeAllFromParent, which
 * finishes the activity. Back presses pop the top panel while it has a previous view, otherwise
 * falling through to normal back handling. The game API URL is fetched on create and from a
 * callback registered under GameApi, but only while unset. Destroying the activity stops the
 * Lottie background and ends the login event.
 */
package com.pelrovia.tukhaidang.sdk.commerce.logging

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.airbnb.lottie.LottieAnimationView
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.app_goble.KKThreadProxy
import com.pelrovia.tukhaidang.sdk.commerce.logging.user_account_switch.TokenAuthViewPanel
import com.pelrovia.tukhaidang.sdk.commerce.logging.view_panel.GamerLoginViewPanel
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelProxy
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelRootView
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelView
import com.pelrovia.tukhaidang.sdk.core.element.loading_layout.LoadingLayout
import com.pelrovia.tukhaidang.sdk.core.practical.PageHook
import com.pelrovia.tukhaidang.sdk.core.practical.PageHookImpl
import com.pelrovia.tukhaidang.sdk.core.practical.callback.CallbackManager
import com.pelrovia.tukhaidang.sdk.core.theory.ui.activity.TheoryActivity
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangSaver
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

// MARK:用于认证的Activity

class LoggingActivity : TheoryActivity(), ViewPanelProxy, LoggingEventProxy, PageHook {

    companion object {
        const val auth_login = "auth_login"
        const val TAG = "AuthActivity"
        /**
         * From an Activity, CLEAR_TOP closes any activities above an instance already in the task;
         * any other context has no task to launch into, so NEW_TASK is required.
         */
        fun entry(context: Context) {
            if (context is Activity) {
                val intent = Intent(context, LoggingActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                context.startActivity(intent)
            } else {
                val intent = Intent(context, LoggingActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        }
    }

    private var mRootContainer: ViewPanelRootView? = null
    private var mLoading: LoadingLayout? = null
    private var lottie_view: LottieAnimationView? = null

    /**
     * True only when the current user event's login type equals the auth_login constant.
     */
    override fun isAuthLogin(): Boolean = auth_login == getEvent()

    /**
     * Starts as agreed until onUserIdealAgree overwrites it.
     */
    private var mUserIdealAgree: Boolean = true

    override fun isUserIdealAgree(): Boolean = mUserIdealAgree

    override fun getEvent(): String = TuhDangScrip.userEvent().mLoginType

    // MARK:---> 关于页面钩子.

    // MARK:关于页面钩子:使用代理模式实现页面钩子.

    private val pageHookDelegate = PageHookImpl()

    override fun <T : TheoryActivity> withPage(page: T) {
        pageHookDelegate.withPage(page)
    }

    override fun onPageHookAction(action: String) {
        pageHookDelegate.onPageHookAction(action)
    }


    override fun cancelHook() {
        pageHookDelegate.cancelHook()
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

    // MARK:使用结束自我销毁.
    override fun removeAllFromParent() {
        // Removing all panels finishes the activity rather than just emptying the container.
        finish()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        super<ViewPanelProxy>.onStateChanged(source, event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tuh_dang_july_login_frame)
        // The page is registered with the hook delegate before any panel is added.
        withPage(this)
        mRootContainer = findViewById(R.id.mRootContainer)
        lottie_view = findViewById(R.id.lottie_view)
        mLoading = findViewById(R.id.mLoading)
        mLoading?.showContent()
        lottie_view?.setAnimation(R.raw.tuh_dang_indentify_bg)
        lottie_view?.playAnimation()
        // Runs once now and again each time the GameApi callback fires; onHandle itself skips the
        // fetch once a URL exists.
        onHandle()
        CallbackManager.getInstance().addCallback("GameApi") {
            onHandle()
        }
        // Saved accounts with a non-auth login show the token panel; an empty account list or
        // login type auth_login shows the login panel.
        if (TuhDangSaver.getAccountList().isNotEmpty() && !isAuthLogin()) {
            mRootContainer?.let { container ->
                container.addViewHolder(this, TokenAuthViewPanel(this, container))
            }
            // Returning early skips the listener below, so tapping mZone closes the activity only
            // on the login-panel path.
            return
        } else {
            mRootContainer?.let { container ->
                container.addViewHolder(this, GamerLoginViewPanel(this, container))
            }
        }
        findViewById<View>(R.id.mZone).setOnClickListener {
            finish()
        }
    }

    override fun onBackPressedSupport() {
        // While the top panel has a previous view, back removes just that panel; at the first
        // panel the default back handling runs.
        val lastView = mRootContainer?.getLastViewHolderContentView()
        if (lastView?.mPreView != null) {
            lastView.mCurrentProxy?.removeFromParent()
            return
        } else {
            super.onBackPressedSupport()
        }
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        // The dim background is applied only after the enter transition finishes.
        findViewById<View>(R.id.mZone).setBackgroundResource(R.color.tuh_dang_black_06)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Animation is paused and cancelled, and the login event ended, so neither outlives the
        // screen.
        lottie_view?.pauseAnimation()
        lottie_view?.cancelAnimation()
        TuhDangScrip.userEvent().endLogin()
    }

    // MARK:初始化网络服务.
    private fun onHandle() {
        // Only a null URL triggers a fetch, so repeated calls from onCreate and the callback do
        // not refetch once it is set.
        if (TuhDangScrip.configurator.getGameApiUrl() == null) {
            KKThreadProxy.getGameApi(this)
        }
    }

    override fun onUserIdealAgree(agree: Boolean) {
        mUserIdealAgree = agree
    }
    // MARK:<--- 关于页面钩子.
}
