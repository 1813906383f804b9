/*
 * Runs a full-screen sign-up panel that collects an account name, a password and its confirmation,
 * checks them, and posts a registration request. Taps on the register button go through
 * onBeforeRegister, which either runs onRegister at once or first shows an agreement popup whose
 * dismissal can continue the registration. A successful reply flows into onLogInUser, which
 * records analytics, saves the user, notifies the user event listener and closes all panels. The
 * agreement checkbox is read from and written back to the host context, which must be a
 * LoggingEventProxy. Removal waits for the exit animation before the base removal runs.
 */
package com.pelrovia.tukhaidang.sdk.commerce.logging.view_panel

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout

import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.logging.LoggingAlertDialog
import com.pelrovia.tukhaidang.sdk.commerce.logging.LoggingAnim
import com.pelrovia.tukhaidang.sdk.commerce.logging.LoggingEventProxy
import com.pelrovia.tukhaidang.sdk.commerce.web.view_holder.UserDealPanel
import com.pelrovia.tukhaidang.sdk.core.element.EditTextWithDelete
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.AbsViewPanel
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelView
import com.pelrovia.tukhaidang.sdk.core.practical.ToastView
import com.pelrovia.tukhaidang.sdk.core.practical.http.DataModel
import com.pelrovia.tukhaidang.sdk.core.practical.http.GameError
import com.pelrovia.tukhaidang.sdk.core.practical.http.HttpUtils
import com.pelrovia.tukhaidang.sdk.core.ridge.TuhDangPath
import com.pelrovia.tukhaidang.sdk.core.universal_model.LoggingModel
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangSaver
import com.pelrovia.tukhaidang.sdk.core.practical.AppInfo
import com.pelrovia.tukhaidang.sdk.extra.analytics.AnalyticsEventUtil
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

class SignUpViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(
    context,
    mParentView
), View.OnClickListener {

    /**
     * These stay null until initView binds them, so every use goes through a safe call.
     */
    private var mAccountTv: EditTextWithDelete? = null
    private var mPassTv: EditTextWithDelete? = null
    private var mConfirmPassTv: EditTextWithDelete? = null
    private var mCheckbox: CheckBox? = null

    override fun enterInAnim(mPreView: ViewPanelView?) {
        // The previous panel is stored on the content view before the enter animation starts.
        mContentView?.mPreView = mPreView
        LoggingAnim.enterInAnim(mContentView)
    }

    /**
     * Left empty because onRemove plays the exit animation itself.
     */
    override fun exitAnim() {}

    override fun getLayoutId(): Int {
        return R.layout.tuh_dang_register_account_v2_view_holder
    }

    override fun initView() {
        mAccountTv = mContentView?.findViewById(R.id.mAccountTv)
        mPassTv = mContentView?.findViewById(R.id.ext_pass)
        mConfirmPassTv = mContentView?.findViewById(R.id.cs_confirm_pass)
        mCheckbox = mContentView?.findViewById(R.id.checkbox)

        // The checkbox is synced with the stored agreement before any click is handled.
        updateCheckBox()

        arrayOf(
            R.id.cs_page_back,
            R.id.cs_login,
            R.id.btn_tip,
            R.id.tv_server,
            R.id.tv_policy
        ).forEach {
            // A missing view is skipped by the safe call, so its id simply gets no listener.
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = FrameLayout.LayoutParams.MATCH_PARENT
            width = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * Non-null only while the agreement popup is showing.
     */
    private var identifyTipsDialog: LoggingAlertDialog? = null

    // Runs the callback right away if the terms are accepted, otherwise asks for agreement first.
    private fun onBeforeRegister(callback: (() -> Unit)? = null) {
        if (mCheckbox?.isChecked == true) {
            callback?.invoke()
        } else {
            // Further register taps while the popup is open are ignored, and their callbacks are
            // dropped.
            if (identifyTipsDialog != null) {
                return
            }
            identifyTipsDialog = LoggingAlertDialog(mContext)
            XPopup.Builder(mContext).setPopupCallback(object : SimpleCallback() {
                override fun onDismiss(popupView: BasePopupView?) {
                    super.onDismiss(popupView)
                    // Only an agreeing dismissal ticks the box and continues. The field is cleared
                    // either way, so a later tap can open the popup again.
                    if (identifyTipsDialog?.isAgree == true) {
                        mCheckbox?.isChecked = true
                        callback?.invoke()
                    }
                    identifyTipsDialog = null
                }
            }).asCustom(identifyTipsDialog!!).show()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cs_page_back -> {
                removeFromParent()
            }

            R.id.cs_login -> {
                onBeforeRegister {
                    onRegister()
                }
            }

            R.id.btn_tip -> {
                // The debounce check drops rapid repeated taps on the same view.
                if (DebouncingUtils.isValid(v)) {
                    onPolicy()
                }
            }

            R.id.tv_policy -> {
                if (DebouncingUtils.isValid(v)) {
                    onPolicy()
                }
            }

            R.id.tv_server -> {
                if (DebouncingUtils.isValid(v)) {
                    onServer()
                }
            }
        }
    }

    override fun onReViews() {
        super.onReViews()
        // The agreement is read again when this panel is shown anew, because another panel or the
        // host may have changed it.
        updateCheckBox()
    }

    private fun updateCheckBox() {
        // The cast throws if the context is not a LoggingEventProxy.
        mCheckbox?.isChecked = (mContext as LoggingEventProxy).isUserIdealAgree()
        // On the first call, the listener is attached after the value is set, so the initial value
        // is not written back.
        mCheckbox?.setOnCheckedChangeListener { buttonView, isChecked ->
            (mContext as LoggingEventProxy).onUserIdealAgree(isChecked)
        }
    }

    private fun onRegister() {
        val userName = mAccountTv?.getTextString().orEmpty()
        val pass = mPassTv?.getTextString().orEmpty()
        val passConfirm = mConfirmPassTv?.getTextString().orEmpty()
        // The checks run in order: empty name or password, then empty confirmation, then mismatch.
        // For example, with the password "abc" and the confirmation "abd", only the third toast
        // shows.
        if (userName.isEmpty() || pass.isEmpty()) {
            ToastView.toastInfo(
                mContext,
                TuhDangScrip.getContext().getString(R.string.tuh_dang_str_name_or_password_not_null_hint)
            )
            return
        }
        if (passConfirm.isEmpty()) {
            ToastView.toastInfo(
                mContext,
                TuhDangScrip.getContext().getString(R.string.tuh_dang_str_comfirm_password_title)
            )
            return
        }

        if (passConfirm != pass) {
            ToastView.toastInfo(
                mContext,
                TuhDangScrip.getContext().getString(R.string.tuh_dang_str_password_unequal_hint)
            )
            return
        }

        // A null channel is sent as an empty string.
        val inv = AppInfo.gameChannel().orEmpty()

        HttpUtils.newInstance().onUrl("/kkenrolment")
            .addParam("user", userName)
            .addParam("pass", pass)
            .addParam("verify", passConfirm)
            .addParam("inv", inv)
            .post<LoggingModel>(mContext, DataModel<LoggingModel>(LoggingModel::class.java), {
                // This first lambda cancels the requests tied to this context.
                HttpUtils.newInstance().cancel(mContext)

            }, {
                // On success, the parsed payload, which may be null, goes to onLogInUser. On
                // failure, a toast shows only when the error is a GameError, so other failures
                // stay silent.
                if (it?.isSuccess == true) {
                    onLogInUser(it.getOrNull()?.dataS)
                }
                if (it?.exceptionOrNull() is GameError) {
                    ToastView.toastInfo(TuhDangScrip.getContext(), it.exceptionOrNull()?.message)
                }
            })
    }

    private fun onServer() {
        UserDealPanel(mContext, mParentView).setWebUrl(TuhDangPath.serviceIdeal())
            .addToParent(mContentView)
    }

    private fun onPolicy() {
        UserDealPanel(mContext, mParentView).setWebUrl(TuhDangPath.policyIdeal())
            .addToParent(mContentView)
    }

    private fun onLogInUser(response: LoggingModel?) {
        // A null response or one that is not a registration is counted as a login. It is still
        // saved and still shows the success toast.
        if (response != null && response.isRegister()) {
            AnalyticsEventUtil.getInstance().userId(response.userid.orEmpty())
            AnalyticsEventUtil.getInstance().gameSigIn()

        } else {
            AnalyticsEventUtil.getInstance().inLogin()
        }
        TuhDangSaver.saveLogInUser(response)
        ToastView.toastInfo(
            mContext,
            TuhDangScrip.getContext().getString(R.string.tuh_dang_str_register_success)
        )
        // The response is sent to the user event listener as JSON.
        TuhDangScrip.userEvent().onLogInCallBack(GsonUtils.toJson(response))

        // This closes every panel, not just this one, because the flow ends with the user logged
        // in.
        removeAllFromParent()
    }

    override fun onRemove() {
        // The base removal runs only when the exit animation has finished.
        LoggingAnim.exitAnim(mContentView) {
            superOnRemove()
        }
    }

    private fun superOnRemove() {
        super.onRemove()
    }

}
