/*
 * Charge page of the giving screen, identified by page id 3 with its own title and icon. On the
 * first onResume it builds a StoreExChangeV3ViewPanel inside mRootContainer and registers it there
 * with this fragment as proxy. The panel is wired so that it sets the label of the order button.
 * The button starts ChargeFragmentTheoretic, and each hide and show resets and reruns the panel's
 * first loading.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.blankj.utilcode.util.DebouncingUtils
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.GivingPageIdeal
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.viewholder.StoreExChangeV3ViewPanel
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelProxy
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelRootView
import com.pelrovia.tukhaidang.sdk.core.theory.ui.fragment.TheoryFragment

/**
 * 充值页面
 */
class StoreExChangeV2Fragment : TheoryFragment(), GivingPageIdeal, ViewPanelProxy {

    private var mRootContainer: ViewPanelRootView? = null
    private var mMainApplyOrder: Button? = null
    private var mViewHolder: StoreExChangeV3ViewPanel? = null
    override fun getLayoutId(): Int {
        return R.layout.tuh_dang_store_exchange_v2_fragment_layout
    }

    override fun pageId(): Int {
        return 3
    }

    override fun title(): Int {
        return R.string.tuh_dang_gift_floating_charge
    }

    override fun icon(): Int {
        return R.drawable.tuh_dang_gift_floating_charge
    }

    companion object {
        fun newInstance(): StoreExChangeV2Fragment {
            val args = Bundle()
            val fragment = StoreExChangeV2Fragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Kept in step by onPageOpenedStatus and reported back through isPageOpened.
     */
    private var onViewOpened = false

    private var isFirst = true

    fun initView() {
        // Guarded by isFirst, so repeated onResume calls do not build a second panel or attach
        // listeners again.
        if (!isFirst) {
            return
        }
        isFirst = false
        requireView().findViewById<TextView>(R.id.mTitle)?.setText(title())
        mRootContainer = requireView().findViewById(R.id.mRootContainer)
        mMainApplyOrder = requireView().findViewById<Button>(R.id.main_apply_order)
        mRootContainer?.let { mViewHolder = StoreExChangeV3ViewPanel(_mActivity, it) }
        // The panel pushes its order text through this callback, so the button label follows the
        // panel's state.
        mViewHolder?.mApplyOrderText = {
            mMainApplyOrder?.setText(it)
        }

        mViewHolder?.let { rule -> mRootContainer?.addViewHolder(this, rule) }
        mMainApplyOrder?.setOnClickListener {
            // DebouncingUtils ignores repeated clicks on the same view within its interval, so one
            // tap opens one ChargeFragmentTheoretic.
            if (DebouncingUtils.isValid(it)) {
                start(ChargeFragmentTheoretic.newInstance())
            }
        }
        mViewHolder?.onFirstLoading()
    }


    override fun isPageOpened(): Boolean {
        return onViewOpened
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false //不调用父类的返回键处理

    }

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }

    override fun onRootView(): View {
        return requireView()
    }

    override fun onResume() {
        super.onResume()
        // initView needs requireView(), which returns the fragment's view once it exists by
        // onResume.
        initView()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
        // Clearing the panel's first-loading state when the page is hidden lets onSupportVisible
        // start a fresh first load each time the page is shown again.
        mViewHolder?.resetFirstLoading()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
        // If visibility is reported before initView has run, mViewHolder is still null and nothing
        // loads; initView then calls onFirstLoading itself.
        mViewHolder?.onFirstLoading()
    }

}
