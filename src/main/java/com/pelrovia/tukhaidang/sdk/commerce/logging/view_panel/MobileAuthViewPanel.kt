/*
 * Runs a phone-number login panel: the user picks a calling code, types a number, requests an SMS
 * code, then submits the number and code. The code button validates the number and posts to
 * /kksendmobile. The reply's "time" field starts a countdown on mJsTimer that relabels the button
 * on each tick and re-enables it at the end. The next button checks the optional policy gate and
 * the code, then posts to /kkphone; the returned LoggingModel is reported to analytics, saved and
 * passed to the user event callback, and the hosting Activity is finished. The selected
 * CountryCodingV2 is shared: the country popup replaces it and both requests read it.
 */
package com.pelrovia.tukhaidang.sdk.commerce.logging.view_panel

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.RegexUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.GivingActivity
import com.pelrovia.tukhaidang.sdk.commerce.web.view_holder.UserDealPanel
import com.pelrovia.tukhaidang.sdk.core.element.EditTextWithDelete
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.AbsViewPanel
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelView
import com.pelrovia.tukhaidang.sdk.core.practical.ToastView
import com.pelrovia.tukhaidang.sdk.core.practical.http.DataModel
import com.pelrovia.tukhaidang.sdk.core.practical.http.GameError
import com.pelrovia.tukhaidang.sdk.core.practical.http.HttpUtils
import com.pelrovia.tukhaidang.sdk.core.practical.timer.EndTimerListener
import com.pelrovia.tukhaidang.sdk.core.practical.timer.ITimerListener
import com.pelrovia.tukhaidang.sdk.core.practical.timer.TimerDelegate
import com.pelrovia.tukhaidang.sdk.core.universal_model.LoggingModel
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangSaver
import com.pelrovia.tukhaidang.sdk.core.practical.AppInfo
import com.pelrovia.tukhaidang.sdk.extra.analytics.AnalyticsEventUtil
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip
import com.pelrovia.tukhaidang.sdk.practical.HoleUtil
import com.pelrovia.tukhaidang.sdk.practical.calling_code.CountryCodePanelPop
import com.pelrovia.tukhaidang.sdk.practical.calling_code.CountryCodingV2
import org.json.JSONObject
import java.util.Locale

/**
 * Serves as its own click handler and as tick and end listener for mJsTimer, so startTimer only
 * has to register this instance.
 */
class MobileAuthViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener,
    ITimerListener, EndTimerListener {
    private var mAuthCode: EditTextWithDelete? = null
    private var getAuthCodeBtn: Button? = null

    /**
     * 国家代码布局区域
     */
    private var mInputMobileFrame: View? = null
    private var tvCountryCode: TextView? = null
    /**
     * Both requests read this field: checkMobile compares getCode() with Locale.CHINA.country,
     * /kksendmobile sends onCode and /kkphone sends getCode().
     */
    private var mCurrentCountryCode: CountryCodingV2 = HoleUtil.createCurrentCountryCode()
    private var mobileTv: EditTextWithDelete? = null
    private var verifyNext: TextView? = null

    /**
     * Owned by this panel; clear, removeFromParent and removeAllFromParent stop it.
     */
    private val mJsTimer = TimerDelegate.newInstance()
    /**
     * Optional gate for onLogIn: when set and it returns false, nothing is checked or sent; when
     * null, login goes ahead.
     */
    var onPolicyAgree: (() -> Boolean)? = null
    /**
     * A missing view reads as "", so it produces the same toast and false as an empty field; only
     * emptiness is checked, not length or format.
     */
    private fun checkAuthCode(): Boolean {
        val authCode = mAuthCode?.getTextString() ?: ""
        if (TextUtils.isEmpty(authCode)) {
            ToastView.toastInfo(
                getMContext(),
                TuhDangScrip.getContext().getString(R.string.tuh_dang_str_enter_verification_code_alert)
            )
            return false
        }
        return true
    }

    private fun checkMobile(): Boolean {
        val mobile = mobileTv?.getTextString() ?: ""
        var result = false
        // Locale.CHINA.country is "CN": for that region the number must pass
        // RegexUtils.isMobileExact, so "12345" fails; any other region accepts any non-empty text,
        // so "12345" passes. Each failing branch shows its own hint.
        if (mCurrentCountryCode.getCode() == Locale.CHINA.country) {
            result = RegexUtils.isMobileExact(mobile)
            if (!result) {
                ToastView.toastInfo(
                    getMContext(),
                    getMContext().getString(R.string.tuh_dang_str_illegal_phone_number_hint)
                )
            }
        } else {
            if (mobile.isEmpty()) {
                ToastView.toastInfo(
                    getMContext(),
                    getMContext().getString(R.string.tuh_dang_str_illegal_phone_number_hint_1)
                )
                return false
            } else {
                result = true
            }
        }
        return result
    }


    /**
     * A non-null response with isRegister set records the user id and a sign-in event; a null or
     * non-registered response records inLogin instead. The response is saved and serialized even
     * when null. The context must be an Activity, or the cast throws.
     */
    private fun onLogInUser(response: LoggingModel?) {
        if (response != null && response.isRegister) {
            AnalyticsEventUtil.getInstance().userId(response.userid ?: "")
            AnalyticsEventUtil.getInstance().gameSigIn()
        } else {
            AnalyticsEventUtil.getInstance().inLogin()
        }
        TuhDangSaver.saveLogInUser(response)
        TuhDangScrip.userEvent().onLogInCallBack(
            GsonUtils.toJson(response)
        )
        (getMContext() as Activity).finish()
    }

    private fun onRegister() {
        val authCode = mAuthCode?.getTextString() ?: ""
        val mobile = mobileTv?.getTextString() ?: ""
        // Sends the number, code, region and channel (empty when gameChannel is null); cancelling
        // the request dialog cancels requests for this context. Success hands dataS to
        // onLogInUser; failure toasts the error message.
        HttpUtils.newInstance()
            .onUrl("/kkphone")
            .addParam("user", mobile)
            .addParam("code", authCode)
            .addParam("sms_area", "${mCurrentCountryCode.getCode()}")
            .addParam("inv", AppInfo.gameChannel() ?: "")
            .post(getMContext(), DataModel<LoggingModel>(LoggingModel::class.java),
                onCanceled = {
                    HttpUtils.newInstance().cancel(getMContext())
                },
                call = {
                    it?.onSuccess { value ->
                        onLogInUser(value.dataS)
                    }
                    it?.onFailure { error ->
                        ToastView.toastInfo(
                            getMContext(), error.message
                        )
                    }
                }
            )
    }

    private fun onVerify() {
        val mobile = mobileTv?.getTextString() ?: ""
        // Unlike /kkphone, this request sends the popup's onCode value for sms_area.
        HttpUtils.newInstance()
            .onUrl("/kksendmobile")
            .addParam("user", mobile)
            .addParam("type", "login")
            .addParam("sms_area", mCurrentCountryCode.onCode)
            .posString(getMContext()) {
                // A null dataS throws at the !! and non-JSON text throws in onVerifyPars; both are
                // caught here and shown as a network toast.
                it?.onSuccess { value ->
                    try {
                        onVerifyPars(value.dataS!!)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastView.toastInfo(
                            getMContext(),
                            TuhDangScrip.getContext()
                                .getString(R.string.tuh_dang_str_network_connection_exception)
                        )
                    }
                }
                // Only GameError failures are toasted; any other failure passes silently.
                it?.onFailure { error ->
                    if (error is GameError) {
                        ToastView.toastInfo(
                            TuhDangScrip.getContext(),
                            error.message
                        )
                    }
                }
            }

    }

    /**
     * The button is disabled before parsing "time"; a missing or non-integer value falls back to
     * the resource default. For example, {"time":60} calls startTimer(60).
     */
    private fun onVerifyPars(response: String) {
        val json = JSONObject(response)
        getAuthCodeBtn?.setClickable(false)
        val waitTime = json.optInt(
            "time",
            TuhDangScrip.getContext().getResources().getInteger(R.integer.tuh_dang_base_waiting_time)
        )
        startTimer(waitTime.toLong())
    }

    /**
     * Opens the agreement panel on the given URL, stacked on this panel's content view.
     */
    private fun onWeb(title: String, url: String) {
        UserDealPanel(getMContext(), mParentView)
            .setWebUrl(url)
            .addToParent(getMContentView())
    }

    private fun showContactSever() {
        GivingActivity.entryService(getMContext())
    }

    /**
     * 显示国家码弹窗
     */
    private fun showCountryCod(v: View?) {
        // Sizes the popup from the input frame: its width is the frame width, and anchorHeight is
        // twice the frame height (48 px gives 96). Both are 0 before layout.
        val countryCodePanel = CountryCodePanelPop(getMContext())
        countryCodePanel.w = mInputMobileFrame?.width ?: 0
        countryCodePanel.mCurrentCountryCode = mCurrentCountryCode
        val h = mInputMobileFrame?.height ?: 0
        countryCodePanel.anchorHeight = h * 2
        // Replacing mCurrentCountryCode here changes the region that the next validation and
        // request use.
        countryCodePanel.callback = { code ->
            tvCountryCode?.setText(code.onCode)
            mCurrentCountryCode = code
        }
        // The popup is destroyed on dismiss, so each click builds a new CountryCodePanelPop.
        XPopup.Builder(getMContext())
            .hasShadowBg(false)
            .hasBlurBg(false)
            .hasStatusBarShadow(true)
            .hasNavigationBar(false)
            .isDestroyOnDismiss(true)
            .moveUpToKeyboard(false)
            .popupPosition(PopupPosition.Right)
            .asCustom(countryCodePanel)
            .show()
    }

    ///////////////定时器///////////////////
    private fun startTimer(time: Long) {
        // Listeners and duration are set again before every start, so a repeated request restarts
        // with the new wait time.
        mJsTimer.setTimerListener(this)
        mJsTimer.setEndTimerListener(this)
        mJsTimer.setDuration(time)
        mJsTimer.setIsCountDown(true)
        mJsTimer.startTimer()
    }

    private fun stopTimer() {
        mJsTimer.stopTimer()
    }

    /**
     * Re-enables the code button and empties both fields, but leaves the button label as the last
     * tick or onTheEnd set it.
     */
    fun clear() {
        stopTimer()
        getAuthCodeBtn?.setClickable(true)
        mobileTv?.setText("")
        mAuthCode?.setText("")
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        mContentView?.visibility = View.VISIBLE
    }

    override fun getLayoutId() = R.layout.tuh_dang_mobile_v2_login_view_holder

    override fun initView() {
        mAuthCode = mContentView?.findViewById(R.id.edt_mobile_reg_et)
        getAuthCodeBtn = mContentView?.findViewById(R.id.btn_mobile_reg_code)

        //国家码布局
        mInputMobileFrame = mContentView?.findViewById(R.id.mMobileInputFrame)
        tvCountryCode = mContentView?.findViewById(R.id.tvCountryCode)
        tvCountryCode?.setText(mCurrentCountryCode.onCode)

        mobileTv = mContentView?.findViewById(R.id.mobileTv)
        verifyNext = mContentView?.findViewById(R.id.txt_mobile_verify_next)
        // Both watchers compute the same flag, so editing either field refreshes the next button's
        // selected look. Selection is only visual; onClick still validates.
        mAuthCode?.setOnAfterTextChanged {
            val mobile = mobileTv?.getTextString()
            val authCode = mAuthCode?.getTextString()
            val isEnable = (!TextUtils.isEmpty(mobile) && mobile!!.length > 0) &&
                    (!TextUtils.isEmpty(authCode) && authCode!!.length > 0)
            verifyNext?.setSelected(isEnable)
        }
        mobileTv?.setOnAfterTextChanged {
            val mobile = mobileTv?.getTextString()
            val authCode = mAuthCode?.getTextString()
            val isEnable = (!TextUtils.isEmpty(mobile) && mobile!!.length > 0) &&
                    (!TextUtils.isEmpty(authCode) && authCode!!.length > 0)
            verifyNext?.setSelected(isEnable)
        }
        // All four controls route to onClick below.
        intArrayOf(
            R.id.contact_sever,
            R.id.txt_mobile_verify_next,
            R.id.mCountryCode,
            R.id.btn_mobile_reg_code
        ).forEach {
            mContentView?.findViewById<View?>(it)?.setOnClickListener(this)
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            width = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Only the contact button is debounced; repeated taps on the other buttons each run
            // their handler.
            R.id.contact_sever -> if (DebouncingUtils.isValid(v)) {
                showContactSever()
            }

            R.id.txt_mobile_verify_next -> {
                // Validates the number here; onLogIn then applies the policy gate and the code
                // check before posting.
                if (checkMobile() && checkMobile()) {
                    onLogIn()
                }
            }

            R.id.mCountryCode -> showCountryCod(v)

            // No timer check is needed here because onVerifyPars makes the button unclickable
            // until onTheEnd or clear.
            R.id.btn_mobile_reg_code -> if (checkMobile()) {
                onVerify()
            }
        }
    }

    fun onLogIn() {
        onPolicyAgree?.also {
            if (!it.invoke()) {
                return
            }
        }
        if (!checkAuthCode()) return
        onRegister()
    }

    /**
     * Called when the countdown finishes; re-enables the button and shows the re-request label.
     */
    override fun onTheEnd() {
        getAuthCodeBtn?.setClickable(true)
        getAuthCodeBtn?.setText(R.string.tuh_dang_str_reget)
    }


    /**
     * Writes the remaining count into the button label on each tick.
     */
    override fun onTimer(counter: Long) {
        getAuthCodeBtn?.setText(
            TuhDangScrip.getContext().getString(
                R.string.tuh_dang_str_reget_verification_code_count_down,
                counter.toString()
            )
        )
    }


    /**
     * Stops the countdown after detaching so later ticks do not update a removed button.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        stopTimer()
    }

    /**
     * Same timer cleanup as removeAllFromParent, for a single removal.
     */
    override fun removeFromParent() {
        super.removeFromParent()
        stopTimer()
    }
}
