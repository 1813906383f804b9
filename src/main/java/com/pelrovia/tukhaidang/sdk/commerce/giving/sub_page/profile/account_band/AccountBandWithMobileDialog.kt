/*
 * Shows a phone-binding dialog where the user picks a country code, requests an SMS code and
 * submits the number with that code. Tapping the code button checks the number and posts to
 * /kksendmobile. The reply sets the countdown length, and while it runs, timer callbacks relabel
 * the button. The bind button is enabled only while both fields hold text, and it posts to
 * /kkbinding. Success reports true to the bind listener, clears it and dismisses; any other
 * dismissal reports false. The selected country code is shared with the country popup through its
 * callback.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.profile.account_band

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.RegexUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.core.element.EditTextWithDelete
import com.pelrovia.tukhaidang.sdk.core.practical.ToastView
import com.pelrovia.tukhaidang.sdk.core.practical.hideSysUI
import com.pelrovia.tukhaidang.sdk.core.practical.http.HttpUtils
import com.pelrovia.tukhaidang.sdk.core.practical.timer.EndTimerListener
import com.pelrovia.tukhaidang.sdk.core.practical.timer.ITimerListener
import com.pelrovia.tukhaidang.sdk.core.practical.timer.TimerDelegate
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip
import com.pelrovia.tukhaidang.sdk.practical.HoleUtil
import com.pelrovia.tukhaidang.sdk.practical.calling_code.CountryCodePanelPop
import com.pelrovia.tukhaidang.sdk.practical.calling_code.CountryCodingV2

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * bind phone number Dialog
 */
class AccountBandWithMobileDialog : DialogFragment(), ITimerListener, EndTimerListener {

    companion object {
        /**
         * The Bundle attached here is empty, and the dialog reads no arguments from it.
         */
        fun newInstance(): AccountBandWithMobileDialog {
            val bundle = Bundle()
            val dialog = AccountBandWithMobileDialog()
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * Replaced through the country popup callback. Its code is sent as sms_area and compared with
     * the China region in checkMobile; its onCode is the label shown.
     */
    private var mCurrentCountryCode: CountryCodingV2 = HoleUtil.createCurrentCountryCode()
    private var mCountryCode: TextView? = null
    private var mAuthCode: TextView? = null
    private var mAuthCodeInput: EditTextWithDelete? = null
    private var mobileBanding: Button? = null
    private var mobileTvInput: EditTextWithDelete? = null
    private var mobileTvInputFrame: View? = null
    /**
     * Holds the type field of the last send-code reply.
     */
    private var mType: String = ""
    /**
     * Receives true after a successful bind and false when the dialog is dismissed while it is
     * still set.
     */
    private var onBindOver: ((Boolean) -> Unit)? = null

    /**
     * Created once per dialog; its listeners are attached each time startTimer runs.
     */
    private var mTimer: TimerDelegate = TimerDelegate.newInstance()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Account_Band_With_Mobile_Dialog)
    }

    /**
     * This runs on every dismissal; after a successful bind the listener has had its true and is
     * cleared, so it gets no false. requireActivity throws once the fragment is detached,
     * hence the catch; the timer is stopped so its ticks no longer update this dialog.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        try {
            hideSysUI(requireActivity())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        stopTimer()
        onBindOver?.invoke(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.tuh_dang_july_account_band_with_mobile_pop, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, when the dialog's window is available.
        DialogHelper.setDialogTheme(dialog?.window)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mobileBanding = view.findViewById(R.id.btn_mobile_banding)
        mobileTvInputFrame = view.findViewById(R.id.mInputMobileFrame)
        mCountryCode = view.findViewById(R.id.tvCountryCode)
        mAuthCode = view.findViewById(R.id.btn_mobile_reg_code)
        mAuthCodeInput = view.findViewById(R.id.edt_mobile_reg_et)
        mobileTvInput = view.findViewById(R.id.mobileTv)
        // Any click that reaches the root view, and not a child with its own handler, closes the
        // dialog.
        view.setOnClickListener { dismiss() }
        mCountryCode?.text = mCurrentCountryCode.onCode
        mCountryCode?.setOnClickListener { v ->
            if (DebouncingUtils.isValid(v)) {
                showCountryCode()
            }
        }
        mAuthCode?.setOnClickListener { v ->
            if (DebouncingUtils.isValid(v)) {
                // A code is requested only when checkMobile accepts the number; rejection has
                // already shown a toast.
                if (checkMobile()) onVerify()
            }
        }
        mobileBanding?.setOnClickListener { v ->
            if (DebouncingUtils.isValid(v)) onBanding()
        }
        // Both watchers apply the same rule. For example, a number with an empty code field keeps
        // the bind button disabled until a code is typed.
        mobileTvInput?.getEditor()?.setOnAfterTextChanged {
            val phoneNumber = mobileTvInput?.getTextString() ?: ""
            val code = mAuthCodeInput?.getTextString() ?: ""
            mobileBanding?.isEnabled = phoneNumber.isNotEmpty() && code.isNotEmpty()
        }
        mAuthCodeInput?.getEditor()?.setOnAfterTextChanged {
            val phoneNumber = mobileTvInput?.getTextString() ?: ""
            val code = mAuthCodeInput?.getTextString() ?: ""
            mobileBanding?.isEnabled = phoneNumber.isNotEmpty() && code.isNotEmpty()
        }
    }

    private fun checkMobile(): Boolean {
        val phoneNumber = mobileTvInput?.getTextString() ?: ""
        // With the China region, the number must match RegexUtils' exact mobile pattern; any other
        // region only requires a non-empty number.
        if (mCurrentCountryCode.code == Locale.CHINA.country) {
            val isLegalNumber = RegexUtils.isMobileExact(phoneNumber)
            if (!isLegalNumber) {
                ToastView.toastInfo(TuhDangScrip.context, TuhDangScrip.context.getString(R.string.tuh_dang_str_illegal_phone_number_hint))
            }
            return isLegalNumber
        } else {
            return if (phoneNumber.isEmpty()) {
                ToastView.toastInfo(TuhDangScrip.context, TuhDangScrip.context.getString(R.string.tuh_dang_str_illegal_phone_number_hint_1))
                false
            } else {
                true
            }
        }
    }

    private fun onBanding() {
        val phoneNumber = mobileTvInput?.getTextString() ?: ""
        val code = mAuthCodeInput?.getTextString() ?: ""
        HttpUtils.newInstance()
            .onUrl("/kkbinding")
            .addParam("user", phoneNumber)
            .addParam("code", code)
            .posString(requireContext(), true) { result ->
                result?.onSuccess {
                    ToastView.toastInfo(TuhDangScrip.context, TuhDangScrip.context.getString(R.string.tuh_dang_str_binding_success_hint))
                    // The listener is cleared before dismiss(), because dismissing runs onDismiss.
                    onBindOver?.invoke(true)
                    onBindOver = null
                    dismiss()
                }
                // On failure, the throwable's message is shown as the toast text.
                result?.onFailure { throwable -> ToastView.toastInfo(TuhDangScrip.context, throwable.message) }
            }
    }

    private fun onVerify() {
        val phoneNumber = mobileTvInput?.getTextString() ?: ""
        HttpUtils.newInstance()
            .onUrl("/kksendmobile")
            .addParam("user", phoneNumber)
            .addParam("type", "bind")
            .addParam("sms_area", mCurrentCountryCode.code)
            .posString(requireActivity()) { result ->
                result?.onSuccess {
                    try {
                        // checkNotNull throws when dataS is null. Parse errors from onVerifyPars
                        // land in the same catch, so both show the network-exception toast.
                        onVerifyPars(checkNotNull(it.dataS))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastView.toastInfo(TuhDangScrip.context, TuhDangScrip.context.getString(R.string.tuh_dang_str_network_connection_exception))
                    }
                }
                result?.onFailure { throwable -> ToastView.toastInfo(TuhDangScrip.context, throwable.message) }
            }
    }

    @Throws(JSONException::class)
    private fun onVerifyPars(response: String) {
        val jsonObject = JSONObject(response)
        // During the countdown the code button ignores clicks and the bind button accepts them;
        // onTheEnd reverses both.
        mAuthCode?.isClickable = false
        mobileBanding?.isClickable = true
        // optInt gives 0 when "time" is missing. For example, {"time":60,"type":"x"} stores "x"
        // and calls setDuration(60).
        val timeCount = jsonObject.optInt("time").toLong()
        val type = jsonObject.optString("type")
        this.mType = type
        startTimer(timeCount)
    }


    private fun showCountryCode() {
        XPopup.Builder(requireContext())
            .hasShadowBg(false)
            .hasBlurBg(false)
            .hasStatusBarShadow(true)
            .hasNavigationBar(false)
            .isDestroyOnDismiss(true)
            .moveUpToKeyboard(false)
            .popupPosition(PopupPosition.Right)
            .asCustom(CountryCodePanelPop(requireContext()).apply {
                // The popup width follows the phone input frame's width, or 0 if that frame was
                // not found.
                w = mobileTvInputFrame?.width ?: 0
                // Hands the popup the current selection. The callback updates both the label and
                // this dialog's country code field.
                mCurrentCountryCode = this@AccountBandWithMobileDialog.mCurrentCountryCode
                callback = {
                    mCountryCode?.text = it.onCode
                    this@AccountBandWithMobileDialog.mCurrentCountryCode = it
                }
            }).show()
    }

    private fun startTimer(timeCount: Long) {
        mTimer.apply {
            // Both listeners point at this dialog, so onTimer and onTheEnd drive the code button's
            // label and clickability.
            setTimerListener(this@AccountBandWithMobileDialog)
            setEndTimerListener(this@AccountBandWithMobileDialog)
            setDuration(timeCount)
            setIsCountDown(true)
            startTimer()
        }
    }

    private fun stopTimer() {
        // Also called from onDismiss, so ticks stop updating views once the dialog closes.
        mTimer.stopTimer()
    }

    /**
     * Restores the state from before the request: code button clickable, bind button not, and the
     * label changed to the re-get text.
     */
    override fun onTheEnd() {
        mAuthCode?.isClickable = true
        mobileBanding?.isClickable = false
        mAuthCode?.setText(R.string.tuh_dang_str_reget)
    }

    override fun onTimer(counter: Long) {
        // Each tick writes the counter into the countdown string resource shown on the code
        // button.
        mAuthCode?.text = TuhDangScrip.context.getString(R.string.tuh_dang_str_reget_verification_code_count_down, counter.toString())
    }

    /**
     * Must be set before the dialog is dismissed or bound, since both paths read it only once.
     */
    fun setBindOver(onBindOver: ((Boolean) -> Unit)?) {
        this.onBindOver = onBindOver
    }

    fun getBindOver(): ((Boolean) -> Unit)? {
        return onBindOver
    }

}
