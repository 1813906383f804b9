/*
 * Fills its parent with a panel that offers guest login, a switch to account login and links to
 * the policy page, with an agreement checkbox in front of guest login. The checkbox is loaded from
 * the host's LoggingEventProxy flag on creation and on each onReViews, and changes are written
 * back. Guest login posts to "/kkvisitor" with the channel. On success the LoggingModel goes to
 * analytics and is saved, then it is passed as JSON to the user-event callback and the host
 * Activity is finished. The host context is cast to both Activity and LoggingEventProxy, so it
 * must be both.
 */
package com.pelrovia.tukhaidang.sdk.commerce.logging.view_panel

import android.app.Activity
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

/** 快速注册登录弹窗 */
class FastAuthViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView), View.OnClickListener {

    private var mCheckBox: CheckBox? = null

    /**
     * Invoked by the account-login button just before the panel removes itself; if null, the
     * button only closes the panel.
     */
    var onAccountLogin: (() -> Unit)? = null

    override fun enterInAnim(mPreView: ViewPanelView?) {
        mContentView?.mPreView = mPreView
        LoggingAnim.enterInAnim(mContentView)
    }

    /**
     * Left empty because onRemove runs LoggingAnim.exitAnim itself.
     */
    override fun exitAnim() {}

    override fun getLayoutId(): Int {
        return R.layout.tuh_dang_fast_login_dialog
    }

    override fun initView() {
        mCheckBox = mContentView?.findViewById(R.id.main_july_mobile_reg_rb)
        // The checkbox must be found first, because updateCheckBox sets its state and installs its
        // listener.
        updateCheckBox()

        for (id in intArrayOf(
            R.id.btn_dialog_s, R.id.btn_mobile_reg_clause, R.id.btn_mobile_reg_policy,
            R.id.btn_dialog, R.id.btn_tip, R.id.play_page_back,
        )) {
            mContentView?.findViewById<View>(id)?.setOnClickListener(this)
        }
    }

    /**
     * Re-reads the proxy's agreement flag each time the panel is shown again.
     */
    override fun onReViews() {
        super.onReViews()
        updateCheckBox()
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            width = FrameLayout.LayoutParams.MATCH_PARENT
            height = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.play_page_back -> removeFromParent()
            R.id.btn_dialog_s -> {
                onBeforeLogin {
                    touristLogin()
                }
            }
            R.id.btn_tip, R.id.btn_mobile_reg_policy, R.id.btn_mobile_reg_clause -> {
                // The debounce is checked per view, so fast repeat taps don't open several policy
                // panels.
                if (DebouncingUtils.isValid(v)) {
                    onPolicy()
                }
            }
            R.id.btn_dialog -> {
                // The callback runs before removeFromParent starts this panel's exit animation.
                onAccountLogin?.invoke()
                removeFromParent()
            }
        }
    }

    override fun onRemove() {
        // The base removal runs only inside the callback given to the exit animation.
        LoggingAnim.exitAnim(mContentView) {
            super.onRemove()
        }
    }

    /**
     * Non-null while the agreement prompt is open; while it is set, taps with the box unticked do
     * nothing, so a second prompt never opens.
     */
    private var identifyTipsDialog: LoggingAlertDialog? = null
    /**
     * With the box ticked, login runs at once. Otherwise a prompt opens. When it is dismissed
     * after agreement, the box is ticked, which fires the listener that saves agreement, and the
     * callback then runs. The field is cleared on every dismissal, whatever the answer.
     */
    private fun onBeforeLogin(callback: (() -> Unit)?) {
        if (mCheckBox?.isChecked == true) {
            callback?.invoke()
        } else if (identifyTipsDialog == null) {
            identifyTipsDialog = LoggingAlertDialog(mContext)
            XPopup.Builder(mContext).setPopupCallback(object : SimpleCallback() {
                override fun onDismiss(popupView: BasePopupView) {
                    super.onDismiss(popupView)

                    if (identifyTipsDialog?.isAgree == true) {
                        mCheckBox?.isChecked = true
                        callback?.invoke()
                    }

                    identifyTipsDialog = null
                }
            }).asCustom(identifyTipsDialog).show()
        }
    }

    /**
     * New registrations set the analytics user id and log a sign-in, and other users log a login
     * event. A null response counts as not registered and is still saved and serialized.
     */
    private fun onLogInUser(response: LoggingModel?) {
        if (response?.isRegister == true) {
            AnalyticsEventUtil.getInstance().userId(response.userid ?: "")
            AnalyticsEventUtil.getInstance().gameSigIn()
        } else {
            AnalyticsEventUtil.getInstance().inLogin()
        }
        TuhDangSaver.saveLogInUser(response)
        ToastView.toastInfo(mContext, mContext.getString(R.string.tuh_dang_str_login_success_hint))
        TuhDangScrip.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        (mContext as Activity).finish()
    }

    private fun onPolicy() {
        // The policy page opens as another panel in the same parent view.
        UserDealPanel(mContext, mParentView).setWebUrl(TuhDangPath.policyIdeal()).addToParent(mContentView)
    }

    private fun touristLogin() {
        // A null channel is sent as an empty string. The first lambda cancels HttpUtils requests
        // for this context. Only GameError failures show a toast; other failures show nothing.
        HttpUtils.newInstance()
            .onUrl("/kkvisitor")
            .addParam("inv", AppInfo.gameChannel() ?: "")
            .post(mContext, DataModel<LoggingModel>(LoggingModel::class.java), {
                HttpUtils.newInstance().cancel(mContext)
            }, { result ->
                result?.onSuccess {
                    onLogInUser(it.dataS)
                }
                result?.onFailure {
                    if (it is GameError) {
                        ToastView.toastInfo(TuhDangScrip.getContext(), it.message)
                    }
                }
            })
    }

    private fun updateCheckBox() {
        // Casting the host to LoggingEventProxy throws ClassCastException if it doesn't implement
        // it. Each call installs a new listener that saves every change.
        mCheckBox?.isChecked = (mContext as LoggingEventProxy).isUserIdealAgree()
        mCheckBox?.setOnCheckedChangeListener { _, isChecked ->
            (mContext as LoggingEventProxy).onUserIdealAgree(isChecked)
        }
    }
}
