/*
 * Hosts the shop's payment panel as a full activity. entry starts it with a PlayingModel extra,
 * and onCreate reads that model back, builds a ShopViewPanel inside the mPayingContainer view and
 * hands it the model. The activity closes on a tap on the surrounding zone, on the
 * user_out_of_token page-hook action, or when the panel asks to remove everything. However it
 * closes, onDestroy then reports the end of paying through TuhDangScrip.
 */
package com.pelrovia.tukhaidang.sdk.commerce.shop

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.shop.view_panel.ShopViewPanel
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelProxy
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelRootView
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelView
import com.pelrovia.tukhaidang.sdk.core.practical.PageHook
import com.pelrovia.tukhaidang.sdk.core.practical.PageHookImpl
import com.pelrovia.tukhaidang.sdk.core.theory.ui.activity.TheoryActivity
import com.pelrovia.tukhaidang.sdk.core.universal_model.deal_param.PlayingModel
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

/**
 * The page hook is given the single action user_out_of_token, which is the only action
 * onPageHookAction reacts to.
 */
class ShopActivity : TheoryActivity(), ViewPanelProxy, PageHook by PageHookImpl(
    listOf(
        "user_out_of_token",
    ),
) {

    /*  -------------------------------------------------------------------
        -------------------------------------------------------------------
                                   VARIABLES
        -------------------------------------------------------------------
        ------------------------------------------------------------------- */


    // view注册器
    private var mRootContainer: ViewPanelRootView? = null

    /*  -------------------------------------------------------------------
        -------------------------------------------------------------------
                                     生命
        -------------------------------------------------------------------
        ------------------------------------------------------------------- */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 设置视图
        setContentView(R.layout.tuh_dang_july_pay_activity_frame)

        // 注册页面监听
        withPage(this)

        // 参数
        val mParam = intent.getSerializableExtra("mParam") as PlayingModel

        // 添加渲染容器
        this.mRootContainer = findViewById(R.id.mPayingContainer)
        // If the container view is missing, no panel is built and the screen shows only the bare
        // layout.
        mRootContainer?.also {

            ShopViewPanel(this, it)
                .apply { this.setParam(mParam) }
                .also { it.addToParent(this) }

        }

        // 点击外部取消
        val mPayingZone = findViewById<View>(R.id.mPayingZone)
        mPayingZone.setOnClickListener {
            finish()
        }

    }

    override fun onPageHookAction(action: String) {
        when (action) {

            "user_out_of_token" -> {
                finish()
            }

            else -> {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destruction, including a finish from the outside tap, the token action or
        // removeAllFromParent.
        TuhDangScrip.onPaying().payingEnd()
    }

    /**
     * When the top content view in the container has an mPreView, back press does nothing here.
     * The default back handling runs only when mPreView is null or when there is no container or
     * content view.
     */
    override fun onBackPressedSupport() {
        val mPreView = mRootContainer?.getLastViewHolderContentView()?.mPreView

        // 默认销毁
        if (mPreView == null) {
            super.onBackPressedSupport()
        }
    }

    /**
     * These overrides forward to ViewPanelProxy's own implementation by naming it in super.
     */
    override fun onReViews() {
        super<ViewPanelProxy>.onReViews()
    }

    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        super<ViewPanelProxy>.onStateChanged(owner, event)
    }

    override fun addToParent(proxy: ViewPanelProxy?) {
        super<ViewPanelProxy>.addToParent(proxy)
    }

    override fun addToParent(view: ViewPanelView?) {
        super<ViewPanelProxy>.addToParent(view)
    }

    /**
     * Removing everything from this top-level proxy closes the activity instead of delegating to
     * ViewPanelProxy.
     */
    override fun removeAllFromParent() {
        finish()
    }

    override fun removeFromParent() {
        super<ViewPanelProxy>.removeFromParent()
    }

    /*  -------------------------------------------------------------------
        -------------------------------------------------------------------
                                        拓展
        -------------------------------------------------------------------
        ------------------------------------------------------------------- */

    companion object {

        @JvmStatic
        fun entry(mActivity: Activity, mParam: PlayingModel) {
            val mIntent = Intent(mActivity, ShopActivity::class.java)
            // onCreate reads this key back with getSerializableExtra and casts the result to
            // PlayingModel, so the key must match there.
            mIntent.putExtra("mParam", mParam)
            mActivity.startActivity(mIntent)
        }

        private const val TAG = "ShopActivity"
    }

}
