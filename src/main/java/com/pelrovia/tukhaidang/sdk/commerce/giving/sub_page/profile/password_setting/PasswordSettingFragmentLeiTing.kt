/*
 * Shows a screen where the user either sets a first password or resets an existing one, depending
 * on what the server reports. When the view is set up, the save button is hidden, a loading state
 * is shown and the info endpoint is posted. The response builds the input panel with the account
 * nick, sets the title and sets isResetPw. A tap on save checks the panel's fields against that
 * mode and posts the change. On success the session is cleared and the activity finishes, so the
 * user has to log in again.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.profile.password_setting

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.profile.password_setting.view_panel.PasswordSettingViewPanel
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelProxy
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelRootView
import com.pelrovia.tukhaidang.sdk.core.element.statelayout.StateLayout
import com.pelrovia.tukhaidang.sdk.core.practical.ToastView
import com.pelrovia.tukhaidang.sdk.core.practical.http.GameError
import com.pelrovia.tukhaidang.sdk.core.practical.http.HttpUtils
import com.pelrovia.tukhaidang.sdk.core.theory.ui.fragment.TheoryFragment
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

import org.json.JSONObject

class PasswordSettingFragmentLeiTing : TheoryFragment(), ViewPanelProxy,
    View.OnClickListener {
    private var mPanelView: ViewPanelRootView? = null
    private var mTitleTxt: TextView? = null
    private var mSettingViewHolder: PasswordSettingViewPanel? = null
    private var keep: TextView? = null
    private var mLoading: StateLayout? = null
    /**
     * Starts as true, so the old and confirm passwords are still required if issetPwd is neither
     * "1" nor "0".
     */
    private var isResetPw = true

    private fun onEditPwdInfo(response: String) {
        val obj = JSONObject(response)
        val info = obj.getJSONObject("info")
        val nick = info.optString("nick")
        mPanelView?.let {
            // The panel is built only when mPanelView was found. Otherwise mSettingViewHolder
            // stays null, sendOver reads empty strings and stops at the new-password check.
            mSettingViewHolder = PasswordSettingViewPanel(_mActivity, it)
            mSettingViewHolder?.setOnAccountTxt(nick)
            mSettingViewHolder?.setOnResetPw(info.optString("issetPwd") == "1")
            mSettingViewHolder?.addToParent(this)
        }
        // Reached only after the "info" object has been read, so a response without it leaves the
        // save button hidden.
        keep?.visibility = View.VISIBLE
        // "1": a password already exists and is being reset, "0": a first password is being set
        when (info.optString("issetPwd")) {
            "1" -> {
                mTitleTxt?.text = _mActivity.getString(R.string.tuh_dang_pw_reset)
                isResetPw = true
            }

            "0" -> {
                mTitleTxt?.text = _mActivity.getString(R.string.tuh_dang_pw_set)
                isResetPw = false
            }
        }
    }

    /**
     * Runs only after the server accepts the change. It clears the stored user data and marks the
     * next login as "auth_login" before closing the activity.
     */
    private fun onEnterLogin() {
        ToastView.toastInfo(
            _mActivity,
            TuhDangScrip.getContext().getString(R.string.tuh_dang_m_log_in_again)
        )
        TuhDangScrip.userEvent().userClear(_mActivity)
        TuhDangScrip.userEvent().mLoginType = "auth_login"
        _mActivity.finish()
    }

    private fun requestWpInfo() {
        mLoading?.setNoBackground(true)
        mLoading?.showLoading()

        HttpUtils.newInstance().onUrl("/kkeditPwdInfo").posString(_mActivity) {
            it?.onSuccess {
                try {
                    // A missing "info" object or a non-JSON dataS throws here and shows the
                    // generic data-exception error instead of the content.
                    onEditPwdInfo(it.dataS)
                    mLoading?.showContent()
                } catch (e: Exception) {
                    e.printStackTrace()
                    mLoading?.errorTextEx = TuhDangScrip.getContext().getString(R.string.tuh_dang_data_exception)
                    mLoading?.showError()
                }
            }
            it?.onFailure {
                // A failure with a null message shows an empty error text.
                mLoading?.errorTextEx = it.message ?: ""
                mLoading?.showError()
            }
        }
    }

    /**
     * Checks run in order, and the first one that fails shows a toast and returns. In set mode
     * (isResetPw false), new "abc" with confirm "" skips the confirm-empty check, but the equality
     * check still rejects it. In reset mode, new "abc" with an empty old password stops at the
     * old-password toast.
     */
    private fun sendOver() {
        var primaryPw = ""
        val newPw = mSettingViewHolder?.getNewPw() ?: ""
        val confirmPw = mSettingViewHolder?.getConfirmPw() ?: ""
        mSettingViewHolder?.let {
            // A null from getPrimaryPw leaves primaryPw as "".
            it.getPrimaryPw()?.let {
                primaryPw = it
            }
        }
        if (newPw.isNullOrEmpty()) {
            ToastView.toastInfo(
                _mActivity,
                _mActivity.getString(R.string.tuh_dang_pwd_setting_input_pwd)
            )
            return
        }
        if (primaryPw.isNullOrEmpty() && isResetPw) {
            ToastView.toastInfo(
                _mActivity,
                _mActivity.getString(R.string.tuh_dang_pwd_setting_input_pri_pwd)
            )
            return
        }
        if (confirmPw.isNullOrEmpty() && isResetPw) {
            ToastView.toastInfo(
                _mActivity,
                _mActivity.getString(R.string.tuh_dang_password_setting_confirm_pw)
            )
            return
        }
        if (newPw != confirmPw) {
            ToastView.toastInfo(
                _mActivity,
                _mActivity.getString(R.string.tuh_dang_pwd_setting_pri_eq_new)
            )
            return
        }
        // All three fields are always sent, so old_pass is "" in set mode.
        HttpUtils.newInstance().onUrl("/kkeditPwd")
            .addParam("old_pass", primaryPw).addParam("new_pass", newPw)
            .addParam("q_pass", confirmPw)
            .posString(_mActivity, true, {
                // Cancels the HttpUtils requests tied to this activity; when this lambda runs is
                // decided inside HttpUtils.
                HttpUtils.newInstance().cancel(_mActivity)
            }) {
                it?.onSuccess {
                    onEnterLogin()
                }
                it?.onFailure {
                    // Failures that are not GameError show no message to the user.
                    if (it is GameError) {
                        ToastView.toastInfo(
                            TuhDangScrip.getContext(),
                            it.message
                        )
                    }
                }
            }
    }

    override fun getLayoutId(): Int {
        return R.layout.tuh_dang_password_setting_fragment
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> {
                pop()
            }

            // Saving goes through sendOver's checks before anything is posted.
            R.id.keep -> {
                sendOver()
            }

        }
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mPanelView = view.findViewById(R.id.mPanelView)
        mLoading = view.findViewById(R.id.mLoading)
        mTitleTxt = view.findViewById(R.id.mTitle)
        keep = view.findViewById(R.id.keep)
        view.findViewById<View>(R.id.mNavBack)?.setOnClickListener(this)
        keep?.setOnClickListener(this)
        // Stays hidden until onEditPwdInfo has parsed the info response, so nothing can be saved
        // before the mode is known.
        keep?.visibility = View.GONE
        requestWpInfo()
    }

    companion object{

        /**
         * The arguments Bundle is empty; the fragment gets its state from the info request
         * instead.
         */
        fun newInstance():PasswordSettingFragmentLeiTing{
            val args = Bundle()
            val fragmentLeiTing = PasswordSettingFragmentLeiTing()
            fragmentLeiTing.arguments = args
            return fragmentLeiTing
        }
    }
}
