/*
 * Shows a password-reset form where the user enters a phone number, requests an SMS verification
 * code, then submits that code with a new password. Every click goes through onClick. The code
 * button validates the number and posts to the send endpoint, and a successful response starts a
 * countdown on mJsTimer. onTimer relabels the button on each tick, and onTheEnd re-enables the
 * button and disables submit. Submitting first requires the agreement checkbox, asking through a
 * popup dialog if it is unticked, then validates the fields and posts the reset. The hosting
 * context must implement LoggingEventProxy, which stores the agreement state, and leaving the
 * parent stops the timer.
 */
package com.pelrovia.tukhaidang.sdk.commerce.logging.view_panel

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.RegexUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupPosition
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
import com.pelrovia.tukhaidang.sdk.core.practical.http.GameError
import com.pelrovia.tukhaidang.sdk.core.practical.http.HttpUtils
import com.pelrovia.tukhaidang.sdk.core.practical.timer.EndTimerListener
import com.pelrovia.tukhaidang.sdk.core.practical.timer.ITimerListener
import com.pelrovia.tukhaidang.sdk.core.practical.timer.TimerDelegate
import com.pelrovia.tukhaidang.sdk.core.ridge.TuhDangPath
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip
import com.pelrovia.tukhaidang.sdk.practical.HoleUtil
import com.pelrovia.tukhaidang.sdk.practical.calling_code.CountryCodePanelPop
import java.util.Locale
import org.json.JSONObject

class ForgetPassWordViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView), View.OnClickListener, ITimerListener,
    EndTimerListener {


    private var mobileTv: EditTextWithDelete? = null
    private var passWordTv: EditTextWithDelete? = null
    private var authCodeTv: EditTextWithDelete? = null

    private var tvCountryCode: TextView? = null
    private var getAuthCodeBtn: Button? = null
    private var mLogin: Button? = null

    /**
     * One countdown shared by startTimer and stopTimer; this panel registers itself as both its
     * tick listener and its end listener.
     */
    private var mJsTimer = TimerDelegate.newInstance()


    private var mCheckbox: CheckBox? = null
    private var mInputMobileFrame: View? = null
    private var identifyTipsDialog: LoggingAlertDialog? = null


    /**
     * Selected calling region. Its code chooses which phone check runs, and its onCode is sent as
     * sms_area and shown in tvCountryCode. It is replaced by the country picker's callback.
     */
    private var mCurrentCountryCode = HoleUtil.createCurrentCountryCode()

    /**
     * Validates the phone field and shows a hint toast on failure. For a region code equal to
     * Locale.CHINA.country ("CN") the number must pass RegexUtils.isMobileExact. For any other
     * region only an empty value is rejected, so "123" passes.
     */
    private fun checkMobile(): Boolean {
        val mobile = mobileTv?.textString ?: ""
        if (mCurrentCountryCode.code == Locale.CHINA.country) {
            val isMobile = RegexUtils.isMobileExact(mobile)
            if (!isMobile) ToastView.toastInfo(mContext, mContext.getString(R.string.tuh_dang_str_illegal_phone_number_hint))
            return isMobile
        } else {
            if (mobile.isEmpty()) {
                ToastView.toastInfo(mContext, mContext.getString(R.string.tuh_dang_str_illegal_phone_number_hint_1))
                return false
            }
        }
        return true


    }

    private fun checkOther(): Boolean {
        val password = passWordTv?.textString ?: ""
        val code = authCodeTv?.textString ?: ""
        // Both fields must be non-empty; nothing is trimmed, so a value made only of spaces counts
        // as filled.
        val isCheck = !(password.isEmpty() || code.isEmpty())
        if (!isCheck) ToastView.toastInfo(
            mContext,
            TuhDangScrip.getContext().getString(R.string.tuh_dang_str_account_or_password_verification_code_not_null_hint)
        )
        return isCheck


    }


    /**
     * Requests a reset-type SMS code for the entered number. On success, dataS is parsed to start
     * the countdown; any exception there, including a null dataS hitting the !!, shows the
     * network-error toast instead. On failure, the error message is shown as a toast.
     */
    private fun getAuthCoding() {
        val mobile = mobileTv?.textString ?: ""
        HttpUtils.newInstance().onUrl("/kksendmobile")
            .addParam("user", mobile)
            .addParam("type", "reset")
            .addParam("sms_area", mCurrentCountryCode.onCode)
            .posString(mContext) { result ->
                result?.onSuccess {
                    try {
                        onVerifyCodingPars(it.dataS!!)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastView.toastInfo(
                            mContext, TuhDangScrip.getContext().getString(R.string.tuh_dang_str_network_connection_exception)
                        )
                    }
                }
                result?.onFailure {
                    ToastView.toastInfo(mContext, it.message)
                }

            }
    }

    /**
     * Runs callback at once when the checkbox is ticked. Otherwise it shows a LoggingAlertDialog
     * and runs callback on dismiss only if the user agreed; it also ticks the checkbox, whose
     * listener stores the agreement in the context. The null check stops a second dialog from
     * opening while one is showing, and clearing the field on dismiss makes the next attempt build
     * a fresh dialog.
     */
    private fun onBeforeSubmit(callback: (() -> Unit)?) {
        if (mCheckbox?.isChecked == true) {
            callback?.invoke()
        } else {
            if (identifyTipsDialog == null) {
                identifyTipsDialog = LoggingAlertDialog(mContext)
                XPopup.Builder(mContext).setPopupCallback(object : SimpleCallback() {
                    override fun onDismiss(popupView: BasePopupView?) {
                        super.onDismiss(popupView)
                        identifyTipsDialog?.let {
                            if (it.isAgree) {
                                mCheckbox?.isChecked = true
                                callback?.invoke()
                            }
                        }
                        identifyTipsDialog = null
                    }
                }).asCustom(identifyTipsDialog).show()
            }
        }
    }

    /**
     * Opens the policy web page as a new panel added over this one.
     */
    private fun onPolicy() {
         UserDealPanel(mContext, mParentView).setWebUrl(TuhDangPath.policyIdeal()).addToParent(mContentView)
    }

    private fun onReset() {
        val mobile = mobileTv?.textString ?: ""
        val code = authCodeTv?.textString ?: ""
        val password = passWordTv?.textString ?: ""
        /**
         * post
         * 接收参数:
         * user 用户名
         * code 验证码
         * pass 重置密码
         */

        HttpUtils.newInstance().onUrl("/kkrechange")
            .addParam("user", mobile).addParam("code", code)
            .addParam("pass", password)
            .posString(mContext,true,{ HttpUtils.newInstance().cancel(mContext)},call = {result ->
                result?.onSuccess {
                    // Only a successful reset closes the panel, and removeFromParent also stops
                    // the countdown.
                    ToastView.toastInfo(mContext, TuhDangScrip.getContext().getString(R.string.tuh_dang_str_reset_password_success_hint))
                    removeFromParent()
                }
                result?.onFailure {
                    // Failures that are not GameError produce no toast.
                    if(it is GameError){
                        ToastView.toastInfo(TuhDangScrip.getContext(), it.message)
                    }
                }
            })


    }

    /**
     * Reads the countdown length from the response's "time" field. If the field is missing or not
     * a number, it falls back to the tuh_dang_base_waiting_time integer resource; for example,
     * {"time":60} gives 60. The code button is then disabled and submit enabled until onTheEnd
     * reverses both.
     */
    private fun onVerifyCodingPars(response: String) {
        val timeCycle = JSONObject(response).optInt(
            "time",
            TuhDangScrip.getContext().resources.getInteger(R.integer.tuh_dang_base_waiting_time)
        ).toLong()
        getAuthCodeBtn?.isClickable = false
        mLogin?.isClickable = true
        startTimer(timeCycle)
    }

    /**
     * Opens the country picker as a right-side popup, sized to the mobile input frame's width (0
     * if that view is absent) and preselecting the current region. Picking a region updates both
     * the label and mCurrentCountryCode.
     */
    private fun showCountryCod(v: View?) {
        val countryCodePanel = CountryCodePanelPop(mContext)
        countryCodePanel.w = mInputMobileFrame?.width ?: 0
        countryCodePanel.mCurrentCountryCode = mCurrentCountryCode
        countryCodePanel.callback = {
            tvCountryCode?.text = it.onCode
            mCurrentCountryCode = it
        }
        XPopup.Builder(mContext)
            .hasShadowBg(false)
            .hasBlurBg(false)
            .hasStatusBarShadow(true)
            .hasNavigationBar(false)
            .isDestroyOnDismiss(true)
            .moveUpToKeyboard(false)
            .popupPosition(PopupPosition.Right)
            .asCustom(countryCodePanel).show()
    }

    /**
     * Listeners, duration and countdown mode are all set before startTimer, so the new cycle runs
     * with the length the server supplied.
     */
    private fun startTimer(timerCycle: Long) {
        mJsTimer.setTimerListener(this)
        mJsTimer.setEndTimerListener(this)
        mJsTimer.setDuration(timerCycle)
        mJsTimer.setIsCountDown(true)
        mJsTimer.startTimer()
    }

    private fun stopTimer() {
        mJsTimer.stopTimer()
    }

    /**
     * Binds the views and seeds the checkbox from the agreement stored in the context. Later
     * toggles are written back to the context, and clicks on the listed ids are routed to onClick.
     * The cast throws ClassCastException if the host context is not a LoggingEventProxy.
     */
    override fun initView() {
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        mInputMobileFrame = mContentView?.findViewById(R.id.mPwInputMobileFrame)
        tvCountryCode = mContentView?.findViewById(R.id.tvCountryCode)
        getAuthCodeBtn = mContentView?.findViewById(R.id.cs_auth_code_btn)
        mLogin = mContentView?.findViewById(R.id.cs_login)
        mobileTv = mContentView?.findViewById(R.id.mobileTv)
        passWordTv = mContentView?.findViewById(R.id.ext_pass)
        authCodeTv = mContentView?.findViewById(R.id.cs_auth_code)
        tvCountryCode?.text = mCurrentCountryCode.onCode


        mCheckbox?.isChecked = (mContext as LoggingEventProxy).isUserIdealAgree()
        mCheckbox?.setOnCheckedChangeListener { buttonView, isChecked ->
            (mContext as LoggingEventProxy).onUserIdealAgree(isChecked)
        }


        val ids = intArrayOf(
            R.id.btn_tip, R.id.cs_page_back, R.id.cs_auth_code_btn, R.id.mCountryCode, R.id.cs_login,
        )
        for (id in ids) {
            mContentView?.findViewById<View>(id)?.setOnClickListener(this)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.tuh_dang_forget_pass_word_v2_view_holder
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.gravity = Gravity.CENTER
        params.height = MATCH_PARENT
        params.width = MATCH_PARENT
        return params
    }

    /**
     * Records the previous panel on the content view before running the enter animation.
     */
    override fun enterInAnim(mPreView: ViewPanelView?) {
        mContentView?.mPreView = mPreView
        LoggingAnim.enterInAnim(mContentView)
    }

    /**
     * No exit animation runs here; onRemove plays it instead.
     */
    override fun exitAnim() {
    }

    /**
     * Refreshes the checkbox from the context so it matches the stored agreement when the panel is
     * shown again.
     */
    override fun onReViews() {
        super.onReViews()
        mCheckbox?.isChecked = (mContext as LoggingEventProxy).isUserIdealAgree()
    }

    override fun onRemove() {
        // The base removal waits until the exit animation has finished.
        LoggingAnim.exitAnim(mContentView) {
            super.onRemove()
        }
    }

    override fun removeFromParent() {
        super.removeFromParent()
        // Stops the countdown so no later tick or end callback relabels this panel's buttons after
        // it has left its parent.
        stopTimer()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        // Same timer stop as removeFromParent, for the remove-all path.
        stopTimer()
    }

    /**
     * When the countdown ends, a code can be requested again, and submit stays blocked until a new
     * code has been sent.
     */
    override fun onTheEnd() {
        getAuthCodeBtn?.isClickable = true
        mLogin?.isClickable = false
        getAuthCodeBtn?.setText(R.string.tuh_dang_str_reget)
    }

    /**
     * Called on each tick; the count is formatted into the code button's label.
     */
    override fun onTimer(counter: Long) {
        getAuthCodeBtn?.text = TuhDangScrip.getContext().getString(R.string.tuh_dang_str_reget_verification_code_count_down, counter.toString())
    }

    /**
     * Back closes with no confirmation, and the policy and country-picker clicks are debounced.
     * Submit passes the agreement gate first, then checks checkOther before checkMobile, so only
     * the first failing check shows a toast.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cs_page_back -> {
                removeFromParent()
            }

            R.id.btn_tip -> {
                if (DebouncingUtils.isValid(v)) {
                    onPolicy()
                }
            }


            R.id.cs_login -> {

                onBeforeSubmit {
                    if (checkOther() && checkMobile())
                        onReset()
                }

            }

            R.id.cs_auth_code_btn -> {
                if (checkMobile()) {
                    getAuthCoding()
                }
            }
            R.id.mCountryCode -> {
                if (DebouncingUtils.isValid(v)) {
                    showCountryCod(v)
                }
            }

        }
    }


}
