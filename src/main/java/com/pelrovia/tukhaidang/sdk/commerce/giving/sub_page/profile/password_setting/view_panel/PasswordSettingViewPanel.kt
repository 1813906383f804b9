/*
 * Shows a password-change form: initView looks up an account label and three password inputs, and
 * the getters return their typed text. The account text and reset flag are read only inside
 * initView, so values set after it has run are not shown. When the reset flag is false, the frame
 * holding the current-password field is hidden.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.profile.password_setting.view_panel

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.core.element.EditTextWithDelete
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.AbsViewPanel

class PasswordSettingViewPanel(
    context: Context,
    mParentView: ViewGroup
) : AbsViewPanel(context, mParentView) {

    override fun getLayoutId(): Int {
        return R.layout.tuh_dang_password_setting_view_holder
    }

    private var mAccount: TextView? = null
    private var mPrimaryPw: EditTextWithDelete? = null
    private var mNewPw: EditTextWithDelete? = null
    private var mConfirmPw: EditTextWithDelete? = null

    /**
     * Each getter returns an empty string while its field has not yet been looked up in initView.
     */
    fun getPrimaryPw(): String {
        return mPrimaryPw?.getTextString() ?: ""
    }

    fun getNewPw(): String {
        return mNewPw?.getTextString() ?: ""
    }

    fun getConfirmPw(): String {
        return mConfirmPw?.getTextString() ?: ""
    }

    private var mAccountTxt :String = ""

    fun setOnAccountTxt(mAccountTxt: String) {
        this.mAccountTxt = mAccountTxt
    }

    override fun initView() {
        mAccount = mContentView?.findViewById(R.id.password_setting_account)
        mPrimaryPw = mContentView?.findViewById(R.id.password_setting_primary_pw)
        mNewPw = mContentView?.findViewById(R.id.password_setting_new_pw)
        mConfirmPw = mContentView?.findViewById(R.id.password_setting_confirm_pw)

        mPrimaryPwFrame = mContentView?.findViewById(R.id.password_setting_primary_pw_frame)

        mAccount?.text = mAccountTxt

        // isResetPw starts as true, so the current-password frame stays visible unless
        // setOnResetPw(false) came before initView.
        if (!isResetPw) {
            mPrimaryPwFrame?.visibility = View.GONE
        }
    }

    private var isResetPw = true
    fun setOnResetPw(isResetPw :Boolean){
        this.isResetPw = isResetPw
    }

    private var mPrimaryPwFrame :View? = null
    /**
     * Keeps the base layout params but forces the panel to full width.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            width = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }


}
