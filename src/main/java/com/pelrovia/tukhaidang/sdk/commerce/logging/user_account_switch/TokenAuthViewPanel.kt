/*
 * Shows a quick log-in screen for the accounts saved on the device. The saved accounts are loaded
 * newest first into mLs, and the first one is shown. A drop-down popup lets the user pick an
 * account or delete one. The log-in button first needs the agreement checkbox, then posts the
 * chosen account's uid and token unless that uid is already the saved user. A successful reply is
 * saved, passed to analytics and to the SDK's log-in callback, and the host activity finishes. The
 * context must be an Activity that also implements LoggingEventProxy, since the code casts it to
 * both.
 */
package com.pelrovia.tukhaidang.sdk.commerce.logging.user_account_switch

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SizeUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.interfaces.SimpleCallback
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.logging.LoggingAlertDialog
import com.pelrovia.tukhaidang.sdk.commerce.logging.LoggingEventProxy
import com.pelrovia.tukhaidang.sdk.commerce.logging.view_panel.GamerLoginViewPanel
import com.pelrovia.tukhaidang.sdk.commerce.web.view_holder.UserDealPanel
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.AbsViewPanel
import com.pelrovia.tukhaidang.sdk.core.element.abs_view_panel.ViewPanelView
import com.pelrovia.tukhaidang.sdk.core.practical.ToastView
import com.pelrovia.tukhaidang.sdk.core.practical.goneAlphaAnimation
import com.pelrovia.tukhaidang.sdk.core.practical.http.DataModel
import com.pelrovia.tukhaidang.sdk.core.practical.http.GameError
import com.pelrovia.tukhaidang.sdk.core.practical.http.HttpUtils
import com.pelrovia.tukhaidang.sdk.core.ridge.TuhDangPath
import com.pelrovia.tukhaidang.sdk.core.universal_model.LoggingModel
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangSaver
import com.pelrovia.tukhaidang.sdk.extra.analytics.AnalyticsEventUtil
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

/**
 * Fills the whole parent; the password log-in and policy panels are added on top of this panel's
 * content view.
 */
class TokenAuthViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener {
    /**
     * Non-null only while the agreement dialog is open, which stops a second dialog from opening.
     */
    private var identifyTipsDialog: LoggingAlertDialog? = null
    private var mUserList: View? = null
    private var mCheckbox: CheckBox? = null
    private var mHistoryAccount: HistoryAccountViewPanel? = null
    private var username: TextView? = null
    private var mDropIcon: View? = null
    /**
     * Working copy of the saved accounts in display order; the popup, its delete action and
     * selectedItemPosition all refer to its indexes.
     */
    private val mLs: MutableList<LoggingModel> = mutableListOf()
    /**
     * Index into mLs of the account shown in username and used by the log-in button; it stays 0
     * even when mLs is empty, so callers check the range.
     */
    private var selectedItemPosition: Int = 0

    /**
     * Fades out the previous panel and shows this one at once, without an animation.
     */
    override fun enterInAnim(mPreView: ViewPanelView?) {
        mPreView?.goneAlphaAnimation()
        mContentView?.visibility = View.VISIBLE
    }

    override fun getLayoutId(): Int {
        return R.layout.tuh_dang_july_token_view_holder
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.gravity = Gravity.CENTER
        params.height = FrameLayout.LayoutParams.MATCH_PARENT
        params.width = FrameLayout.LayoutParams.MATCH_PARENT
        return params
    }


    /**
     * Opened by "other login", by a 400 reply from the server, and when the last saved account is
     * deleted.
     */
    private fun intoLogin() {
        GamerLoginViewPanel(mContext, mParentView).addToParent(mContentView)
    }

    // Saved accounts, most recently logged in first
    private fun onAccountList(): List<LoggingModel> {
        // The !! throws during initView if the saver returns null.
        val accountList = TuhDangSaver.getAccountList()!!
        if (accountList.size > 1) {
            // Sorting ascending by lastLogInTime and then reversing gives newest first: times 5,
            // 9, 7 end up as 9, 7, 5.
            accountList.sortBy { it.lastLogInTime }
        }
        return accountList.reversed()
    }


    /**
     * If the box is ticked, callback runs at once. Otherwise the agreement dialog opens, and
     * callback runs when it closes only if the user agreed. A call made while the dialog is
     * already open does nothing.
     */
    private fun onBeforeLogin(callback: (() -> Unit)?) {
        if (mCheckbox?.isChecked == true) {
            callback?.invoke()
            return
        }
        if (identifyTipsDialog == null) {
            identifyTipsDialog = LoggingAlertDialog(mContext)
            XPopup.Builder(mContext)
                .setPopupCallback(object : SimpleCallback() {
                    override fun onDismiss(popupView: BasePopupView) {
                        super.onDismiss(popupView)
                        if (identifyTipsDialog?.isAgree == true) {
                            mCheckbox?.isChecked = true
                            callback?.invoke()
                        }

                        // Cleared on every dismiss, agreed or not, so the next press can open a
                        // new dialog.
                        identifyTipsDialog = null
                    }
                })
                .asCustom(identifyTipsDialog)
                .show()
        }
    }

    /**
     * Posts the saved uid and token and parses the reply as a LoggingModel; the lambda before the
     * result handler cancels this context's HttpUtils requests.
     */
    private fun onLogIn(token: String, uid: String) {
        HttpUtils.newInstance()
            .onUrl("/kkidentifier")
            .addParam("uid", uid)
            .addParam("token", token)
            .post(mContext, DataModel<LoggingModel>(LoggingModel::class.java), {
                HttpUtils.newInstance()
                    .cancel(mContext)
            }) {
                it?.onSuccess { data ->
                    onLogInUser(data.dataS)
                }
                it?.onFailure { error ->
                    if (error is GameError) {
                        ToastView.toastInfo(TuhDangScrip.context, error.message)
                        if (error.code == TuhDangSaver.REQUEST_HTTP_RESULT_CODE_400) {
                            intoLogin()
                        }
                    }
                }
            }
    }

    private fun onLogInUser(response: LoggingModel?) {
        //是否自动注册事件
        if (response?.isRegister == true) {
            AnalyticsEventUtil.getInstance().userId(response.userid ?: "")
            AnalyticsEventUtil.getInstance().gameSigIn()
        } else {
            AnalyticsEventUtil.getInstance().inLogin()
        }
        TuhDangSaver.saveLogInUser(response)
        // The SDK listener gets the reply as JSON before the activity closes.
        TuhDangScrip.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        (mContext as Activity).finish()
    }

    private fun onPolicy() {
        UserDealPanel(mContext, mParentView).setWebUrl(TuhDangPath.policyIdeal())
            .addToParent(mContentView)
    }

    /**
     * Returns at once if the popup is already open, because mHistoryAccount is non-null until the
     * popup is dismissed.
     */
    private fun onShowPop() {
        if (mHistoryAccount != null) {
            return
        }
        mDropIcon?.isSelected = true
        // The popup reads mLs directly, so its rows match the indexes used here; a null choice
        // keeps the current selection.
        this.mHistoryAccount = object : HistoryAccountViewPanel(mContext) {
            override fun onAccountList(): MutableList<LoggingModel> {
                return mLs
            }
        }.also { panel ->
            panel.onAction = {
                val select = it ?: selectedItemPosition
                selectedItemPosition = select
                username?.text = mLs[select].user
                mHistoryAccount?.dismiss()
            }
        }
        // Example: with A, B, C and B selected at index 1, deleting A moves the selection to 0,
        // still on B. Deleting B instead resets it to 0 and shows A. Deleting C leaves the
        // selection at 1.
        mHistoryAccount?.onItemDeleteAction = onDelete@{
            if (it == null) {
                return@onDelete
            }
            val wasSelected = it == selectedItemPosition
            // Keep the selection on the same account when an earlier entry goes away
            if (it < selectedItemPosition) {
                selectedItemPosition--
            }
            mLs.remove(mLs[it])
            // Saved at once, so deleted accounts stay deleted; saving this copy later would undo a
            // newer log-in.
            TuhDangSaver.setAccounts(mLs)
            if (wasSelected) {
                selectedItemPosition = 0
                if (mLs.isNotEmpty()) {
                    username?.text = mLs[0].user
                }
            }
            // With no accounts left there is nothing to log in with, so the popup closes and
            // password log-in opens.
            if (mLs.isEmpty()) {
                mHistoryAccount?.dismiss()
                intoLogin()
            }
        }
        // The popup hangs from mAnchor, matches the width of the account row and is 160dp tall.
        val atView: View? = mContentView?.findViewById(R.id.mAnchor)
        XPopup.Builder(mContext)
            .setPopupCallback(object : SimpleCallback() {
                override fun onShow(popupView: BasePopupView?) {
                    super.onShow(popupView)
                    // Copies the shown name and the raised drop icon into the popup's own header,
                    // so the popup header mirrors the row it covers.
                    setHeader(popupView)
                }

                override fun onDismiss(popupView: BasePopupView?) {
                    super.onDismiss(popupView)
                    mDropIcon?.isSelected = false
                    // Clearing the field here is what lets onShowPop open the popup again.
                    mHistoryAccount = null
                }
            })
            .atView(atView)
            .watchView(atView)
            .hasShadowBg(false)
            .hasStatusBar(true)
            .hasNavigationBar(true)
            .popupWidth(mUserList?.width ?: 0)
            .popupHeight(SizeUtils.dp2px(160f))
            .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
            .asCustom(mHistoryAccount)
            .show()
    }

    private fun setHeader(mRootView: View?) {
        val username = mRootView?.findViewById<TextView>(R.id.tv_username)
        if (username != null) {
            username.text = this.username?.text
        }
        val mDropIcon = mRootView?.findViewById<View>(R.id.mDropIcon)
        mDropIcon?.isSelected = true
    }

    override fun initView() {
        mDropIcon = mContentView?.findViewById(R.id.mDropIcon)
        username = mContentView?.findViewById(R.id.tv_username)
        mUserList = mContentView?.findViewById(R.id.mUserList)
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        // The agreement flag lives in the context, and the checkbox writes every change back to
        // it.
        mCheckbox?.isChecked = (mContext as LoggingEventProxy).isUserIdealAgree
        mCheckbox?.setOnCheckedChangeListener { _, isChecked ->
            (mContext as LoggingEventProxy).onUserIdealAgree(isChecked)
        }
        val ids = intArrayOf(
            R.id.btn_login,
            R.id.rl_other_login,
            R.id.mUserList,
            R.id.btn_tip,
            R.id.cs_page_back
        )
        for (id in ids) {
            mContentView?.findViewById<View>(id)?.setOnClickListener(this)
        }
        mLs.addAll(onAccountList())
        // On an empty list the name is left as it is; the log-in button then does nothing because
        // of its range check.
        if (!mLs.isNullOrEmpty()) {
            selectedItemPosition = 0
            username?.text = mLs[0].user
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_other_login -> {
                // Debounced so a quick double tap does not stack two log-in panels.
                if (DebouncingUtils.isValid(v)) {
                    intoLogin()
                }
            }

            R.id.btn_login -> {
                onBeforeLogin {
                    // Guards against an empty list or an index left over from deletions.
                    if (selectedItemPosition < 0 || selectedItemPosition >= mLs.size) {
                        return@onBeforeLogin
                    }
                    val loggingModel = mLs[selectedItemPosition]
                    val token = loggingModel.token
                    val uid = loggingModel.userid ?: ""
                    // If this uid is already the saved user, no request is sent and the activity
                    // just closes.
                    if (TuhDangSaver.getUserid() != uid) {
                        onLogIn(token, uid)
                    } else {
                        (mContext as Activity).finish()
                    }
                }
            }

            R.id.mUserList, R.id.tv_username -> {
                onShowPop()
            }


            R.id.btn_tip -> {
                if (DebouncingUtils.isValid(v)) {
                    onPolicy()
                }
            }

            R.id.cs_page_back -> {
                (mContext as Activity).finish()
            }

        }
    }

    /**
     * Re-reads the context's agreement flag each time this panel is shown again, so the checkbox
     * matches it.
     */
    override fun onReViews() {
        super.onReViews()
        mCheckbox?.isChecked = (mContext as LoggingEventProxy).isUserIdealAgree
    }


}
