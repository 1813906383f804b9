/*
 * Shows a screen of third-party account rows and help questions, loaded from "/kkaccountList" when
 * the fragment is lazily initialised. Tapping a row runs the matching sign-in flow (Facebook,
 * Line, Google, Twitter or a mobile dialog); the returned identity is posted to "/kkaccountThird"
 * to bind or unbind, and the list is then reloaded. onInitView builds the two grid adapters and
 * fillData fills them, while `list` keeps the rows so the row renderer can tell which one is last.
 * The loading layout moves between loading, content and error states around each list request.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.profile.account_band

import android.os.Bundle
import android.util.Log
import android.view.View
import com.blankj.utilcode.util.DebouncingUtils
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.profile.account_band.bean.AccountBandSettingData
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.profile.account_band.bean.AccountBandSettingList
import com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.profile.account_band.bean.AccountBandSettingQuestion
import com.pelrovia.tukhaidang.sdk.core.element.statelayout.StateLayout
import com.pelrovia.tukhaidang.sdk.core.element.xview.XGridLayout
import com.pelrovia.tukhaidang.sdk.core.element.xview.adapter.CommAdapter
import com.pelrovia.tukhaidang.sdk.core.element.xview.adapter.XQuickViewHolder
import com.pelrovia.tukhaidang.sdk.core.practical.ToastView
import com.pelrovia.tukhaidang.sdk.core.practical.http.DataModel
import com.pelrovia.tukhaidang.sdk.core.practical.http.GameError
import com.pelrovia.tukhaidang.sdk.core.practical.http.HttpUtils
import com.pelrovia.tukhaidang.sdk.core.practical.otherlogin.AgentLoginData
import com.pelrovia.tukhaidang.sdk.core.theory.ui.fragment.TheoryFragment
import com.pelrovia.tukhaidang.sdk.extra.third_auth.FaceBookSdkManager
import com.pelrovia.tukhaidang.sdk.extra.third_auth.GoogleSdkManager
import com.pelrovia.tukhaidang.sdk.extra.third_auth.LineSdkManager
import com.pelrovia.tukhaidang.sdk.extra.third_auth.SevenPlayTwitterManager
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip
import java.util.Locale

class AccountBandSettingFragment : TheoryFragment(), View.OnClickListener {
    /**
     * Copy of the rows last loaded. The fun-row renderer reads its size to hide the divider under
     * the final row, so fillData refills it before calling replaceAll.
     */
    private val list = mutableListOf<AccountBandSettingList>()

    private var funList: XGridLayout? = null
    private var questionList: XGridLayout? = null
    private var mLoading: StateLayout? = null

    private var funListAdapter: CommAdapter<AccountBandSettingList>? = null
    private var questionListAdapter: CommAdapter<AccountBandSettingQuestion>? = null

    /**
     * Holds the mobile dialog while it is open. A non-null value stops repeated taps from showing
     * a second dialog, and the bind-over callback sets it back to null.
     */
    private var mAccountBand:AccountBandWithMobileDialog?=null

    override fun getLayoutId(): Int = R.layout.tuh_dang_account_band_setting_fragment


    /**
     * The list request starts here on lazy init, not in onInitView, and runs again after every
     * successful bind.
     */
    override fun lazyInit() {
        super.lazyInit()
        requestBandSetting()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> pop()
        }
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        view.findViewById<View>(R.id.mNavBack).setOnClickListener(this)

        funList = view.findViewById(R.id.funList)
        questionList = view.findViewById(R.id.questionList)
        mLoading = view.findViewById(R.id.mLoading)

        //fun
        funListAdapter = object : CommAdapter<AccountBandSettingList>(
                _mActivity, R.layout.tuh_dang_account_band_setting_fun_list
        ) {
            override fun convert(holder: XQuickViewHolder?, item: AccountBandSettingList?, position: Int) {
                // The icon is logIn when isLogin equals onBandOver, otherwise noLogin, with "" for
                // a null noLogin or a null item. With 3 rows, positions 0 and 1 show mLine and
                // position 2 hides it, because 2 < 2 is false.
                holder?.setText(R.id.mTxt, item?.name)?.setImgNet(
                        R.id.mImg,
                        if (item?.isLogin == AccountBandSettingList.onBandOver) item.logIn else if (item != null) item.noLogin
                                ?: "" else ""
                )?.setVisible(
                        R.id.mLine,
                        position < list.size - 1
                )?.setOnClickListener(
                        R.id.mC
                ) {
                    // DebouncingUtils.isValid rejects a second click on the same view within a
                    // short window, so a double tap does not start two sign-in flows.
                    if (DebouncingUtils.isValid(it)) {
                        onFunEvent(item)
                    }
                }
            }
        }
        funList?.adapter = funListAdapter
        //question
        questionListAdapter =
            object : CommAdapter<AccountBandSettingQuestion>(
                _mActivity,
                R.layout.tuh_dang_account_band_setting_question_list
            ) {
                override fun convert(
                        holder: XQuickViewHolder?,
                        item: AccountBandSettingQuestion?,
                        position: Int
                ) {
                    // Question rows only show a title and description and have no click handling.
                    holder?.setText(R.id.mTitle, item?.title)?.setText(
                            R.id.mDesTv, item?.description
                    )
                }
            }
        questionList?.adapter = questionListAdapter
    }


    private fun fillData(response: AccountBandSettingData?) {
        // Refilling `list` before replaceAll means convert measures against the new row count.
        // When the response or its list is null, `list` ends up empty and the grid's maximum falls
        // back to 10.
        list.clear()
        list.addAll(response?.list ?: listOf())
        funListAdapter?.replaceAll(response?.list)
        funList?.setMaxItem(response?.list?.size ?: 10)
        questionListAdapter?.replaceAll(response?.questionList)
        questionList?.setMaxItem(response?.questionList?.size ?: 10)
    }


    private fun requestBandSetting() {
        // Every request, including reloads after a bind, shows loading first. A failure with a
        // null message shows an empty error text.
        mLoading?.showLoading()
        HttpUtils.newInstance().onUrl("/kkaccountList").post(_mActivity, DataModel(
                AccountBandSettingData::class.java
        )) { result ->
            result?.onSuccess {
                mLoading?.showContent()
                fillData(it.dataS)
            }
            result?.onFailure {
                mLoading?.setErrorTextEx(it.message ?: "")
                mLoading?.showError()
            }
        }
    }

    //点击事件
    internal fun onFunEvent(item: AccountBandSettingList?) {
        Log.d(TAG, "onFunEvent: id ${item?.id}")
        Log.d(TAG, "onFunEvent: name ${item?.name}")
        // A null item, or an id that matches none of the five branches, does nothing.
        when (item?.id) {
            AccountBandSettingList.FaceBook -> {
                onFaceBook {
                    accountThird(item, it)
                }
            }
            AccountBandSettingList.Line -> {
                onLine {
                    accountThird(item, it)
                }
            }
            AccountBandSettingList.Google -> {
                // requireView throws if the fragment's view no longer exists when the Google
                // result arrives. The 800 ms post then runs on that view.
                onGoogle {
                    // Bind after a short delay
                    requireView().postDelayed({ accountThird(item, it) }, 800)
                }
            }
            AccountBandSettingList.Mobile -> {
                onMobile {
                    // The mobile dialog binds through its own flow, so on success only a reload is
                    // needed and accountThird is not called.
                    requestBandSetting()
                }
            }
            AccountBandSettingList.Twitter -> {
                onTwitter {
                    accountThird(item, it)
                }
            }
        }
    }

    private fun onFaceBook(result: (agentLoginData: AgentLoginData) -> Unit) {
        FaceBookSdkManager.getInstance().resultRegister(_mActivity) {
            result(it)
        }
    }

    private fun onMobile(result: () -> Unit) {
        // Only one dialog at a time. A tap while mAccountBand is non-null is ignored.
        if (mAccountBand == null) {
            mAccountBand = AccountBandWithMobileDialog.newInstance()
            mAccountBand?.setBindOver {
                // A false result skips the reload but still clears mAccountBand below, so the next
                // tap can open a new dialog.
                if (it) {
                    result()
                }
                mAccountBand = null
            }
            mAccountBand?.show(childFragmentManager,"AccountBandWithMobileDialog")
        }
    }

    private fun onGoogle(result: (agentLoginData: AgentLoginData) -> Unit) {
        GoogleSdkManager.getInstance().auth(_mActivity) {
            result(it)
        }
    }

    private fun onLine(result: (agentLoginData: AgentLoginData) -> Unit){
        LineSdkManager.getInstance().auth(_mActivity) { result(it) }
    }

    private fun onTwitter(result: (agentLoginData: AgentLoginData) -> Unit){
        SevenPlayTwitterManager.getInstance()
                .logIn(_mActivity, object : SevenPlayTwitterManager.AuthTwitterCallback {
                    override fun success(agentLoginData: AgentLoginData) {
                        result(agentLoginData)
                    }
                })
    }

    //请求绑定: a bound row ("1", the logIn icon) is unbound, any other row is bound
    private fun accountThird(item: AccountBandSettingList, loginData: AgentLoginData) {
        // login_type is the row name lowercased with Locale.ROOT, so "Google" becomes "google"
        // whatever the device locale. The openid and nickname come from the sign-in result.
        HttpUtils.newInstance().onUrl("/kkaccountThird").addParam(
                "type", if (item.isLogin == AccountBandSettingList.onBandOver) "unbind" else "bind"
        ).addParam(
                "login_type", item.name.lowercase(Locale.ROOT)
        ).addParam("openid_login_type", loginData.mOpenID).addParam("nickname", loginData.mNickName).posString(
                _mActivity, true, { HttpUtils.newInstance().cancel(_mActivity) },
                ) { result ->
            result?.onSuccess {
                // The reload fetches fresh isLogin values, so the icons and the next bind/unbind
                // choice follow the server state.
                requestBandSetting()
            }
            result?.onFailure {
                // Only GameError failures are shown to the user. Other failures leave the screen
                // unchanged with no message.
                if (it is GameError) {
                    ToastView.toastInfo(TuhDangScrip.getContext(), it.message)
                }
            }
        }
    }

    companion object {
        private const val TAG = "AccountBandSettingFragm"
        fun newInstance(): AccountBandSettingFragment {
            // The fragment takes no arguments, so it receives an empty Bundle.
            val args = Bundle()
            val fragment = AccountBandSettingFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
