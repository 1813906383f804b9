/*
 * Shows an account-and-password login panel whose login button looks selected only while both
 * fields hold text. When the host context is a LoggingEventProxy reporting auth login, the account
 * field is prefilled from the first saved account. A login tap runs check, then the optional
 * onPolicyAgree gate, then posts both fields. On success the response goes to analytics, is saved,
 * is sent as JSON to the user event callback, and the host activity is finished. Forget and
 * register taps are passed to the caller's lambdas.
 */
package com.pelrovia.tukhaidang.sdk.commerce.logging.view_panel

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.GivingActivity
import com.pelrovia.tukhaidang.sdk.commerce.logging.LoggingEventProxy
import com.pelrovia.tukhaidang.sdk.core.element.EditTextWithDelete
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.AbsViewPanel
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelView
import com.pelrovia.tukhaidang.sdk.core.practical.ToastView
import com.pelrovia.tukhaidang.sdk.core.practical.http.DataModel
import com.pelrovia.tukhaidang.sdk.core.practical.http.GameError
import com.pelrovia.tukhaidang.sdk.core.practical.http.HttpUtils
import com.pelrovia.tukhaidang.sdk.core.universal_model.LoggingModel
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangSaver
import com.pelrovia.tukhaidang.sdk.extra.analytics.AnalyticsEventUtil
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

/**
 * The panel is its own click listener, so one onClick dispatches all four clickable views by id.
 */
class AccountLoginViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView),
    View.OnClickListener {
    private var loginPass: EditTextWithDelete? = null
    private var loginAccount: EditTextWithDelete? = null
    private var btnLogin: View? = null

    /**
     * If this returns false, onLogin stops before sending any request; when it is null, login goes
     * ahead.
     */
    var onPolicyAgree: (() -> Boolean)? = null
    var forgetAction: (() -> Unit)? = null
    var registerAction: (() -> Unit)? = null

    override fun getLayoutId(): Int {
        return R.layout.tuh_dang_account_v2_login_view_holder
    }

    override fun initView() {
        loginPass = mContentView?.findViewById(R.id.ext_pass)
        loginAccount = mContentView?.findViewById(R.id.ext_account)
        btnLogin = mContentView?.findViewById(R.id.btn_login)

        val presenter = mContext
        // The prefill needs both conditions; with an empty saved list the account field keeps its
        // layout text.
        if (presenter is LoggingEventProxy && presenter.isAuthLogin()) {
            val accountList = TuhDangSaver.getAccountList()!!
            if (accountList.isNotEmpty()) {
                loginAccount?.setText(accountList[0].user ?: "")
            }
        }

        // Both listeners recompute the same flag, so editing either field updates the button;
        // account "a" with an empty password gives false.
        loginAccount?.setOnAfterTextChanged { btnLogin?.isSelected = check() }
        loginPass?.setOnAfterTextChanged { btnLogin?.isSelected = check() }

        val ids = intArrayOf(
            R.id.contact_sever,
            R.id.ll_forget,
            R.id.ll_register,
            R.id.btn_login
        )
        for (id in ids) {
            mContentView?.findViewById<View>(id)?.setOnClickListener(this)
        }
    }

    /**
     * A null field counts as empty text, so true is returned only when both fields give non-empty
     * strings.
     */
    private fun check(): Boolean {
        val pass = loginPass?.getTextString() ?: ""
        if (pass.isEmpty()) {
            return false
        }
        val account = loginAccount?.getTextString() ?: ""
        if (account.isEmpty()) {
            return false
        }
        return true
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.contact_sever -> {
                // Repeated taps on the same view are throttled, so the service screen is not
                // opened twice in quick succession.
                if (DebouncingUtils.isValid(v)) {
                    showContactSever()
                }
            }
            R.id.ll_forget -> forgetAction?.invoke()
            R.id.ll_register -> registerAction?.invoke()
            // The selected state does not block taps, so check is run again here before any
            // request.
            R.id.btn_login -> {
                if (check()) {
                    onLogin()
                }
            }
        }
    }

    /**
     * Public callers can reach this directly and skip check, so empty strings would be sent.
     */
    fun onLogin() {
        if (onPolicyAgree?.invoke() == false) {
            return
        }
        HttpUtils.newInstance().onUrl("/kkland")
            .addParam("user", loginAccount?.getTextString() ?: "")
            .addParam("pass", loginPass?.getTextString() ?: "")
            .post(
                mContext,
                DataModel(
                    LoggingModel::class.java
                ), {
                    // This lambda is handed to post with the model; it cancels HttpUtils requests
                    // for mContext.
                    HttpUtils.newInstance().cancel(mContext)
                }
            ) {
                it?.onSuccess { dataM ->
                    onLogInUser(dataM.dataS)
                }

                // Only a GameError shows a toast with its message; any other failure is dropped
                // without feedback.
                it?.onFailure { throwable ->
                    if (throwable is GameError) {
                        // 登录失败toast提示，客户端展示错误日志文案
                        ToastView.toastInfo(TuhDangScrip.getContext(), throwable.message)
                    }
                }
            }
    }

    /**
     * A null response, or one not flagged as a register, takes the inLogin branch; either way it
     * is still saved and sent on.
     */
    private fun onLogInUser(response: LoggingModel?) {
        if (response != null && response.isRegister()) {
            AnalyticsEventUtil.getInstance().userId(response.userid ?: "")
            AnalyticsEventUtil.getInstance().gameSigIn()
        } else {
            AnalyticsEventUtil.getInstance().inLogin()
        }
        TuhDangSaver.saveLogInUser(response)
        TuhDangScrip.userEvent()
            .onLogInCallBack(GsonUtils.toJson(response))
        (mContext as Activity).finish()
    }

    private fun showContactSever() {
        GivingActivity.entryService(mContext)
    }

    fun clear() {
        loginPass?.setText("")
        loginAccount?.setText("")
    }

    /**
     * No animation is played; the content is simply made visible.
     */
    override fun enterInAnim(mPreView: ViewPanelView?) {
        mContentView?.visibility = View.VISIBLE
    }
}
