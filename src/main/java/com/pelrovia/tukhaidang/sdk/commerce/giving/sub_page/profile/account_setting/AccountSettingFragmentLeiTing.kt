/*
 * Shows the current account name and saves a new one with a password. On view init it posts to
 * "/kkeditPwdInfo", and onEditPwdInfo fills the name from info.nick; an issetPwd of "0" opens
 * AccountSettingPop and sets reloadWpInfoOnShow, while any other value reveals the save button.
 * Saving posts nick and pwd to "/kkeditAcc", renames the logged-in user's saved account entry and
 * pops. Closing the popup either starts the password screen or pops, and returning here refetches
 * once the flag is set.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.profile.account_setting

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.profile.password_setting.PasswordSettingFragmentLeiTing
import com.pelrovia.tukhaidang.sdk.core.element.EditTextWithDelete
import com.pelrovia.tukhaidang.sdk.core.element.loading_layout.LoadingLayout
import com.pelrovia.tukhaidang.sdk.core.practical.ToastView
import com.pelrovia.tukhaidang.sdk.core.practical.http.GameError
import com.pelrovia.tukhaidang.sdk.core.practical.http.HttpUtils
import com.pelrovia.tukhaidang.sdk.core.theory.ui.fragment.TheoryFragment
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangSaver
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

import org.json.JSONObject

class AccountSettingFragmentLeiTing : TheoryFragment() {

    private var mTitle = ""
    private var mAccountPri: TextView? = null
    private var mLoading: LoadingLayout? = null
    private var mInputAccountNew: EditTextWithDelete? = null
    private var mSettingPassWord: EditTextWithDelete? = null
    private var mKeep: TextView? = null

    companion object {
        fun newInstance(title: String): AccountSettingFragmentLeiTing {
            val args = Bundle()
            val fragment = AccountSettingFragmentLeiTing()
            args.putString("title", title)
            fragment.arguments = args
            return fragment
        }
    }

    private var accountSettingPop: AccountSettingPop? = null
    /**
     * Set once the server reports no password; from then on every onSupportVisible refetches, so
     * coming back from the password screen refreshes the state.
     */
    private var reloadWpInfoOnShow = false

    override fun getLayoutId(): Int {
        return R.layout.tuh_dang_account_setting_fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTitle = arguments?.getString("title") ?: ""
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        view.apply {
            findViewById<TextView>(R.id.mTitle).text = mTitle

            findViewById<View>(R.id.mNavBack)?.setOnClickListener { pop() }

            mLoading = findViewById(R.id.mLoading)
            mAccountPri = findViewById(R.id.mAccountPri)
            mInputAccountNew = findViewById(R.id.account_setting_input_account_new)
            mSettingPassWord = findViewById(R.id.account_setting_pass_word)

            mKeep = findViewById(R.id.keep)
            mKeep?.setOnClickListener {
                onKeep()
            }
            // Hidden until onEditPwdInfo finds a password already set, so saving is not offered
            // before the info request succeeds.
            mKeep?.visibility = View.GONE
        }

        requestWpInfo()

    }

    private fun onKeep() {
        // A null view counts as empty input; the account is checked before the password, so at
        // most one toast shows per tap.
        val account = mInputAccountNew?.textString ?: ""
        val pwd = mSettingPassWord?.textString ?: ""
        if (account.isEmpty()) {
            ToastView.toastInfo(_mActivity, TuhDangScrip.getContext().getString(R.string.tuh_dang_account_setting_input_account_new))
            return
        }
        if (pwd.isEmpty()) {
            ToastView.toastInfo(_mActivity, TuhDangScrip.getContext().getString(R.string.tuh_dang_account_setting_input_pass_word))
            return
        }

        HttpUtils.newInstance()
            .onUrl("/kkeditAcc")
            .addParam("pwd", pwd)
            .addParam("nick", account)
            .posString(_mActivity, true, onCanceled = {
                HttpUtils.newInstance().cancel(_mActivity)
            }) {
                it?.onSuccess {
                    // Renames only the first saved entry whose userid equals the logged-in userid,
                    // with a null on either side compared as an empty string; with no match the
                    // list is left unchanged.
                    TuhDangSaver.getAccountList().apply {
                        val user = TuhDangScrip.userEvent().loginUserInfo()?.userid ?: ""
                        for (i in 0 until size) {
                            val userid = get(i).userid?:""
                            if (userid == user) {
                                get(i).user = account
                                break
                            }
                        }
                    }.also {
                        // The list is written back whether or not an entry matched.
                        TuhDangSaver.setAccounts(it)
                    }
                    ToastView.toastInfo(_mActivity, TuhDangScrip.getContext().getString(R.string.tuh_dang_account_setting_succeed))
                    pop()
                }
                it?.onFailure {
                    // Only GameError failures get a toast; any other failure shows nothing.
                    if (it is GameError) {
                        ToastView.toastInfo(TuhDangScrip.getContext(), it.message)
                    }
                }
            }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Refetches only after the no-password path; if the server now reports a password,
        // onEditPwdInfo reveals the save button.
        if (reloadWpInfoOnShow){
            requestWpInfo()
        }
    }

    private fun requestWpInfo() {
        mLoading?.showLoading()

        HttpUtils.newInstance()
            .onUrl("/kkeditPwdInfo")
            .posString(_mActivity) {
                it?.onSuccess { model ->
                    try {
                        // dataS must be a JSON string with an info object; a null, no info or
                        // bad JSON lands in the catch and shows the data error.
                        onEditPwdInfo(model.dataS!!)
                        mLoading?.showContent()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A successful response with unusable data still ends in the error view,
                        // with a generic text.
                        mLoading?.setMErrorText(TuhDangScrip.getContext().getString(R.string.tuh_dang_data_exception))
                        mLoading?.showError()
                    }
                }
                it?.onFailure {
                    mLoading?.setMErrorText(it.message?:"")
                    mLoading?.showError()
                }
            }

    }

    private fun onEditPwdInfo(data: String) {
        // Example: {"info":{"nick":"abc","issetPwd":"0"}} sets the label to abc and opens the
        // popup. A missing info object throws, and requestWpInfo catches it.
        val jsonObject = JSONObject(data).getJSONObject("info")
        val nick = jsonObject.optString("nick")
        mAccountPri?.text = nick
        // optString gives an empty string for a missing key, so an absent issetPwd is treated as a
        // password already set.
        val noPwdSet = jsonObject.optString("issetPwd") == "0"
        if (noPwdSet) {
            // Set before the popup so that returning from the password screen triggers a refetch.
            reloadWpInfoOnShow = true
            showPop()
        } else {
            mKeep?.visibility = View.VISIBLE
        }
    }

    private fun showPop() {
        // The popup is built at most once per fragment because the field is never cleared;
        // refetches that still see issetPwd "0" open nothing new.
        if (accountSettingPop != null){
            return
        }
        accountSettingPop = AccountSettingPop(_mActivity)

        XPopup.Builder(_mActivity)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .setPopupCallback(object : SimpleCallback() {
                override fun onDismiss(popupView: BasePopupView?) {
                    super.onDismiss(popupView)
                    // tips_pw is true only after the popup's password button was tapped; closing
                    // the popup any other way leaves this screen.
                    if (accountSettingPop?.tips_pw == true) {
                        toPw()
                    }else{
                        pop()
                    }
                }
            })
            .asCustom(accountSettingPop)
            .show()
    }

    private fun toPw() {
        // Pushes the password screen; this fragment's onSupportVisible runs again when the user
        // comes back.
        start(PasswordSettingFragmentLeiTing.newInstance())
    }
}
