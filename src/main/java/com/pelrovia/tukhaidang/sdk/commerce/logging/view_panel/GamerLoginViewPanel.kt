/*
 * Shows the login screen: a radio group picks between account and mobile-number sub-panels shown
 * in a view switcher, and icon buttons start third-party sign-in. The fast login and every
 * third-party button in onClick pass through onBeforeLogin, which runs the action at once if the
 * agreement checkbox is ticked, or otherwise shows a LoggingAlertDialog and runs it only after the
 * player agrees. Third-party SDK callbacks pass an AgentLoginData to onSuccessData, which posts it
 * to the server; a successful reply goes to onLogInUser, which saves the user, notifies the host
 * and finishes the Activity. The host context must be both an Activity and a LoggingEventProxy,
 * because several calls cast mContext to each.
 */
package com.pelrovia.tukhaidang.sdk.commerce.logging.view_panel

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ViewSwitcher
import androidx.activity.result.ActivityResultLauncher
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.logging.LoggingAlertDialog
import com.pelrovia.tukhaidang.sdk.commerce.logging.LoggingEventProxy
import com.pelrovia.tukhaidang.sdk.commerce.web.view_holder.UserDealPanel
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.AbsViewPanel
import com.pelrovia.tukhaidang.sdk.core.practical.ToastView
import com.pelrovia.tukhaidang.sdk.core.practical.http.DataModel
import com.pelrovia.tukhaidang.sdk.core.practical.http.GameError
import com.pelrovia.tukhaidang.sdk.core.practical.http.HttpUtils
import com.pelrovia.tukhaidang.sdk.core.practical.otherlogin.AgentLoginData
import com.pelrovia.tukhaidang.sdk.core.ridge.TuhDangPath
import com.pelrovia.tukhaidang.sdk.core.universal_model.LoggingModel
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangSaver
import com.pelrovia.tukhaidang.sdk.core.practical.AppInfo
import com.pelrovia.tukhaidang.sdk.extra.analytics.AnalyticsEventUtil
import com.pelrovia.tukhaidang.sdk.extra.third_auth.FaceBookSdkManager
import com.pelrovia.tukhaidang.sdk.extra.third_auth.GoogleSdkManager
import com.pelrovia.tukhaidang.sdk.extra.third_auth.LineSdkManager
import com.pelrovia.tukhaidang.sdk.extra.third_auth.SevenPlayTwitterManager
import com.pelrovia.tukhaidang.sdk.extra.third_auth.tiktok.TiktokManager
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip
import com.pelrovia.tukhaidang.sdk.practical.HttpImpl

class GamerLoginViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView), View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Position of the radio child whose layer the switcher last showed; showLayer compares the
     * newly checked position with it to pick next, previous or a direct jump, and it starts at 0.
     */
    private var showIndex = 0
    private var mAccount: AccountLoginViewPanel? = null
    private var mMobileLogin: MobileAuthViewPanel? = null
    private var mLogin: RadioGroup? = null
    private var mViewSwitcher: ViewSwitcher? = null
    private var mCheckbox: CheckBox? = null
    private var identifyTipsDialog: LoggingAlertDialog? = null
    private var mLoginFl: FrameLayout? = null
    /**
     * Only released here, by onUnRegisterForSignInResult when the panel is removed.
     */
    private var mSignInResult: ActivityResultLauncher<String>? = null


    /**
     * 额外的button
     */
    private val extra = arrayListOf(R.id.facebook_icon, R.id.twitter_icon, R.id.line_icon)


    /**
     * Casts mContext to Activity, so the panel must be hosted by one; the token callback feeds the
     * same server exchange as the other providers.
     */
    private fun enterTiktok() {
        TiktokManager.getInstance().logIn(mContext as Activity, object : TiktokManager.TiktokLoginCallBack{
            override fun onAccessToken(loginData: AgentLoginData) {
                onSuccessData(loginData)
            }

        })
    }

    /**
     * 额外的l2服button
     */
    private val extraLevel2 = arrayListOf(R.id.tv_other_login)

    /**
     * Sets this panel as click listener on each listed id and applies two hide rules; ids missing
     * from the layout are skipped. Example: in a Google channel build with no game background
     * config, isTourist2 falls back to false, so the Facebook, Twitter, Line and other-login
     * buttons are set GONE while Google and TikTok stay as the layout defines them.
     */
    private fun initListener() {
        updateCheckBox()
        val isTourist2 = TuhDangScrip.getConfigurator().gameBackground?.isTourist_2 ?: false
        intArrayOf(
            R.id.tv_other_login,
            R.id.btn_tip,
            R.id.tv_server,
            R.id.tv_policy,
            R.id.google_icon,
            R.id.facebook_icon,
            R.id.twitter_icon,
            R.id.line_icon,R.id.tiktok_icon
        ).forEach {
            mContentView?.findViewById<View>(it)?.also { view ->
                view.setOnClickListener(this)
                if (HttpImpl.getInstance().isGoogleChannel) {
                    if (it in extra){
                        view.visibility = View.GONE
                    }
                }
                if(!isTourist2){
                    if (it in extraLevel2){
                        view.visibility = View.GONE
                    }
                }
            }
        }
    }


    /**
     * 登录前的操作，统一跳出一个框，让玩家也同意《隐私政策》等协议
     */
    private fun onBeforeLogin(callback: (() -> Unit)?) {
        // Already agreed: run the action with no dialog.
        if (mCheckbox!= null &&mCheckbox?.isChecked == true) {
            callback?.invoke()
            return
        }
        // While a dialog is open a second tap is ignored, and the callback passed with that tap is
        // dropped, so each dialog runs at most one action.
        if (identifyTipsDialog == null) {
            identifyTipsDialog = LoggingAlertDialog(mContext)
            XPopup.Builder(mContext).setPopupCallback(object : SimpleCallback() {
                override fun onDismiss(popupView: BasePopupView) {
                    super.onDismiss(popupView)
                    // Ticking the box also fires the checkbox listener set in initView, which
                    // stores the agreement through LoggingEventProxy before the action runs.
                    if (identifyTipsDialog?.isAgree == true) {
                        mCheckbox?.isChecked = true
                        callback?.invoke()
                    }
                    // Cleared on every dismissal, agreed or not, so the next tap builds a fresh
                    // dialog.
                    identifyTipsDialog = null
                }
            }).asCustom(identifyTipsDialog).show()
        }
    }

    private fun onFacebookLogIn() {
        FaceBookSdkManager.getInstance().resultRegister(mContext) {
            onSuccessData(it)
        }
    }

    private fun onForget() {
        ForgetPassWordViewPanel(mContext, mParentView).addToParent(mContentView)
    }

    private fun onLineLogIn() {
        LineSdkManager.getInstance().auth(mContext){
            onSuccessData(it)
        }
    }

    /**
     * A null response or one with isRegister false is reported as inLogin; otherwise the user id
     * (empty string when null) and gameSigIn are reported. The response, null included, is then
     * saved and serialised for the host callback, and that callback runs before the Activity is
     * finished.
     */
    private fun onLogInUser(response: LoggingModel?) {
        if (response == null || !response.isRegister) {
            AnalyticsEventUtil.getInstance().inLogin()
        } else {
            AnalyticsEventUtil.getInstance().userId(response.userid ?: "")
            AnalyticsEventUtil.getInstance().gameSigIn()
        }
        TuhDangSaver.saveLogInUser(response)
        ToastView.toastInfo(mContext, mContext.getString(R.string.tuh_dang_str_login_success_hint))
        mLoginFl?.visibility = View.GONE
        TuhDangScrip.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        (mContext as Activity).finish()

    }

    private fun onPolicy() {
        UserDealPanel(mContext, mParentView).setWebUrl(TuhDangPath.policyIdeal())
            .addToParent(mContentView)
    }

    private fun onRegister() {
        SignUpViewPanel(mContext, mParentView).addToParent(mContentView)
    }

    private fun onServer() {
        UserDealPanel(mContext, mParentView).setWebUrl(TuhDangPath.serviceIdeal())
            .addToParent(mContentView)
    }

    private fun onSignByGoogle(id: Int) {
        GoogleSdkManager.getInstance().auth(mContext){
            // Waits 800 ms before the server call; because it posts through mContentView, nothing
            // happens if the content view is null.
            mContentView?.postDelayed({ onSuccessData(it) }, 800)
        }
    }


    /**
     * Sends the provider's open id, login type and nickname with the game channel, using an empty
     * string when the channel is null, and parses the reply into a LoggingModel.
     */
    private fun onSuccessData(agentLoginData: AgentLoginData) {
        HttpUtils.newInstance().onUrl("/kkthird")
            .addParam("inv", AppInfo.gameChannel() ?: "")
            .addParam("openid_login_type", agentLoginData.mOpenID)
            .addParam("login_type", agentLoginData.mType)
            .addParam("nickname", agentLoginData.mNickName)
            .post(mContext, DataModel<LoggingModel>(LoggingModel::class.java), {
                // The lambda passed before the result handler cancels HttpUtils requests tied to
                // mContext.
                HttpUtils.newInstance().cancel(mContext)
            }) { result ->
                result?.onSuccess {
                    (it.dataS as LoggingModel?)?.let { m -> m.mLogInType = agentLoginData.mType }
                    onLogInUser(it.dataS as LoggingModel?)
                }
                // Only GameError failures show a toast, using the context from TuhDangScrip; other
                // failures are silent.
                result?.onFailure { error ->
                    if (error is GameError) {
                        ToastView.toastInfo(
                            TuhDangScrip.getContext(),
                            error.message
                        )
                    }
                }
            }
    }

    private fun onTwitterLogIn() {
        SevenPlayTwitterManager.getInstance()
            .logIn(mContext as Activity, object : SevenPlayTwitterManager.AuthTwitterCallback{
                override fun success(mAgentLoginData: AgentLoginData) {
                    onSuccessData(mAgentLoginData)
                }

            })
    }

    /**
     * A second call does nothing, because the field is already null.
     */
    private fun onUnRegisterForSignInResult() {
        mSignInResult?.unregister()
        mSignInResult = null
    }




    /**
     * The fast panel's account-login hook checks the account radio button, which fires
     * onCheckedChanged and switches the visible layer.
     */
    private fun showFastLoginDialog() {
        FastAuthViewPanel(mContext, mParentView).also {
            it.onAccountLogin = {
                mLogin?.check(R.id.btn_account_login_btn)
            }
        }.addToParent(mContentView)
    }

    /**
     * Takes the position of the first checked RadioButton among all children, so any other child
     * types still count toward the position, and falls back to 0 when none is checked. Example:
     * showIndex 0 and checked position 1 call showNext; position 2 sets displayedChild to 2
     * directly; an equal position changes nothing.
     */
    private fun showLayer() {
        var index = 0
        mLogin?.also {
            for (i in 0 until it.childCount) {
                val childAt = it.getChildAt(i)
                if (childAt is RadioButton && childAt.isChecked) {
                    index = i
                    break
                }
            }
            if ((index - showIndex) == 1) {
                mViewSwitcher?.showNext()
            } else if ((index - showIndex) == -1) {
                mViewSwitcher?.showPrevious()
            } else if ((index - showIndex) != 0) {
                mViewSwitcher?.displayedChild = index
            }
            showIndex = index
        }
    }

    /**
     * Reloads the checkbox from the proxy and reattaches the listener that writes changes back.
     */
    private fun updateCheckBox() {
        mCheckbox?.isChecked = (mContext as LoggingEventProxy).isUserIdealAgree
        mCheckbox?.setOnCheckedChangeListener { _, isChecked ->
            (mContext as LoggingEventProxy).onUserIdealAgree(isChecked)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.tuh_dang_july_login
    }

    /**
     * Views are looked up first, then the checkbox is synced and buttons wired, then the
     * sub-panels are built; the radio listener is attached last, so the first showLayer call does
     * not also clear the sub-panels.
     */
    override fun initView() {
        mLogin = mContentView?.findViewById(R.id.cs_login)
        mViewSwitcher = mContentView?.findViewById(R.id.mViewSwitcher)
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        mLoginFl = mContentView?.findViewById(R.id.july_login_fl)

        mCheckbox?.isChecked = (mContext as LoggingEventProxy).isUserIdealAgree
        mCheckbox?.setOnCheckedChangeListener { _, isChecked ->
            (mContext as LoggingEventProxy).onUserIdealAgree(isChecked)
        }
        initListener()


        mContentView?.findViewById<ViewGroup>(R.id.mMobileLayout)
            ?.also {
                // Mobile panel lives in mMobileLayout; its policy hook asks for agreement and
                // retries onLogIn only when the box is unticked, and does nothing when it is
                // ticked.
                mMobileLogin = MobileAuthViewPanel(mContext, it).also { d ->
                    d.onPolicyAgree = {
                        val isChecked = mCheckbox?.isChecked?:false
                        isChecked.also { agree->
                            if(!agree){
                                onBeforeLogin {
                                    mMobileLogin?.onLogIn()
                                }
                            }

                        }
                    }
                }
            }?.run {
                mMobileLogin?.addToParent(this@GamerLoginViewPanel)
            }


        mContentView?.findViewById<ViewGroup>(R.id.mAccountLayout)
            ?.also {
                // Account panel is attached before its hooks are set; its policy hook follows the
                // same unticked-only rule and retries onLogin after agreement.
                mAccount = AccountLoginViewPanel(mContext, it).also { d ->
                    d.addToParent(this@GamerLoginViewPanel)
                    d.onPolicyAgree = {
                        val isChecked = mCheckbox?.isChecked?:false
                        isChecked.also { agree->
                            if(!agree){
                                onBeforeLogin {
                                    mAccount?.onLogin()
                                }
                            }
                        }

                    }
                    // Register and forgot-password open new panels over this panel's content view.
                    d.registerAction = {
                        onRegister()
                    }

                    d.forgetAction = {
                        onForget()
                    }
                }
            }
        showLayer()
        mLogin?.setOnCheckedChangeListener(this)
    }

    /**
     * Stretches the panel over the whole parent and centres it.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().also { l ->
            l.gravity = Gravity.CENTER
            l.height = FrameLayout.LayoutParams.MATCH_PARENT
            l.width = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * Switching tabs changes the layer and clears both sub-panels.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        showLayer()
        mAccount?.clear()
        mMobileLogin?.clear()
    }

    override fun onClick(v: View?) {
        // Links are debounced against rapid repeat taps, while sign-in buttons rely on
        // onBeforeLogin's single-dialog guard; btn_tip and tv_policy open the same policy page.
        when (v?.id) {
            R.id.tv_other_login -> {
                onBeforeLogin {
                    showFastLoginDialog()
                }
            }

            R.id.btn_tip -> {
                if (DebouncingUtils.isValid(v)) {
                    onPolicy()
                }

            }

            R.id.tv_server -> {
                if (DebouncingUtils.isValid(v)) {
                    onServer()
                }
            }
            R.id.tv_policy -> {
                if (DebouncingUtils.isValid(v)) {
                    onPolicy()
                }
            }
            R.id.google_icon -> {
                onBeforeLogin { onSignByGoogle(v!!.id) }
            }
            R.id.facebook_icon -> {
                onBeforeLogin { onFacebookLogIn() }
            }
            R.id.twitter_icon -> {
                onBeforeLogin { onTwitterLogIn() }
            }
            R.id.line_icon -> {
                onBeforeLogin { onLineLogIn() }
            }
            R.id.tiktok_icon -> {
                onBeforeLogin { enterTiktok() }
            }

        }
    }


    /**
     * Resyncs the checkbox with the proxy's stored agreement whenever the panel is shown again.
     */
    override fun onReViews() {
        super.onReViews()
        updateCheckBox()
    }

    /**
     * Both removal paths release the launcher.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        onUnRegisterForSignInResult()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        onUnRegisterForSignInResult()
    }
}
