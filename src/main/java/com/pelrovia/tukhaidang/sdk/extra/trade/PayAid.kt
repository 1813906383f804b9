/*
 * Drives payment for a PlayingModel order. It fetches the available pay channels, posts the order
 * to the server, and routes the reply to an in-app web page, a native payment screen or the
 * external browser. toPay picks the custom web path or onPay. onPay posts /pay and hands the JSON
 * reply to onParsePay, which dispatches on payType and the reply's mode. Web and native screens
 * report back through a launcher that onPayResulting registers lazily on the calling
 * AppCompatActivity, and outcomes go to the OnTenderResultListener. getInstance shares one object,
 * and onDestroy clears its order state and unregisters the launcher.
 */
package com.pelrovia.tukhaidang.sdk.extra.trade

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.GsonUtils
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.core.practical.ToastView
import com.pelrovia.tukhaidang.sdk.core.practical.http.DataModel
import com.pelrovia.tukhaidang.sdk.core.practical.http.GameError
import com.pelrovia.tukhaidang.sdk.core.practical.http.HttpUtils
import com.pelrovia.tukhaidang.sdk.core.tender.OnTenderResultListener
import com.pelrovia.tukhaidang.sdk.core.tender.TenderHelperCycle
import com.pelrovia.tukhaidang.sdk.core.universal_model.deal_param.PlayingModel
import com.pelrovia.tukhaidang.sdk.extra.extra.ByAndroidPayingActivityLeiTing
import com.pelrovia.tukhaidang.sdk.extra.trade.model.PayBeanList
import com.pelrovia.tukhaidang.sdk.extra.trade.ui.PayWebViewActivityPanelLeiTing
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip
import org.json.JSONObject

/**
 * Per-order state (mParam, payingToOrder) lives on the shared instance, so a new toPay overwrites
 * the previous order's data.
 */
class PayAid private constructor() : TenderHelperCycle<PayBeanList> {
    private var mParam: PlayingModel? = null
    private var mPlayResultListener: OnTenderResultListener? = null

    //calling外部第三方pay
    private var payingToOrder: JSONObject? = null

    /**
     * Set on first use by onPayResulting and kept until onDestroy. Each launch site registers it
     * just before launching.
     */
    private var mPayResult: ActivityResultLauncher<Intent>? = null

    override fun init(activity: Activity) {}
    override fun setPlayResultListener(playResultListener: OnTenderResultListener?) {
        mPlayResultListener = playResultListener
    }

    override fun queryHistoryOrder(activity: Activity, ignoredConsumed: Boolean) {
        //空实现，不触发该methods
    }

    /**
     * 获取terminal支持的pay方式
     */
    override fun getPayListChanel(
        mParam: PlayingModel?,
        mISuccess: ((payBean: PayBeanList?) -> Unit),
        mIError: ((errorCode: Int, errorMsg: String?) -> Unit)
    ) {
        // Sends the amount, or an empty string when mParam or money is null. Success passes the
        // PayBeanList's dataS to mISuccess, and failures carrying a GameError reach mIError with
        // its code and message.
        HttpUtils.newInstance()
            .onUrl("/kkpaylists")
            .addParam("money", mParam?.money ?: "")
            .post(
                TuhDangScrip.context, DataModel(PayBeanList::class.java)
            ) {
                it?.onSuccess { result -> mISuccess.invoke(result.dataS) }
                if (it?.exceptionOrNull() is GameError) {
                    val gameError = (it.exceptionOrNull() as GameError)
                    mIError.invoke(gameError.code, gameError.msg)
                }
            }
    }

    override fun isImmediacyToPay(): Boolean {
        return false
    }

    /**
     * A null mParam does nothing. A null context still stores mParam but starts no payment.
     */
    override fun toPay(mContext: Context?, mParam: PlayingModel?) {
        mParam?.apply {
            this@PayAid.mParam = this
            //custom调用
            if ("custom" == mParam.payType) {
                mContext?.apply {
                    onCustomPay(this)
                    // This return exits toPay itself, so the custom path never also runs onPay.
                    return
                }
            }
            mContext?.apply {
                onPay(this)
            }
        }
    }

    private fun onCustomPay(mContext: Context) {
        // Registration must happen first, because the launcher is used right below.
        onPayResulting(mContext);
        mPayResult?.apply {
            val payUrl = HttpUtils.newInstance().onUrl("/conversion?/conversion.html")
                .addParams(mParam?.toMap() ?: emptyMap()).webPath()
            mPayResult?.launch(
                PayWebViewActivityPanelLeiTing.createIntent(
                    mContext, "", "custom", payUrl, false
                )
            )
        }
    }

    private fun onPay(mContext: Context) {
        HttpUtils.newInstance()
            .onUrl("/pay")
            .addParams(mParam?.toMap() ?: emptyMap())
            .posString(mContext) {
                // The reply's dataS string is parsed as the order JSON. A null dataS becomes an
                // empty string, which JSONObject rejects, so the catch reports the data-exception
                // message.
                it?.onSuccess { comment ->
                    try {
                        payingToOrder = JSONObject((comment.dataS as String?) ?: "")
                        onParsePay(mContext)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mPlayResultListener?.onResult(
                            false,
                            mContext.getString(R.string.tuh_dang_data_exception)
                        )
                    }
                }
                // A failed request hides the dialog and toasts the error, without calling
                // onResult.
                it?.onFailure { error ->
                    mPlayResultListener?.onShowDialog(false)
                    ToastView.toastInfo(mContext, error.message)
                }
            }
    }

    /**
     * warehousingpay结果
     */
    private fun onParsePay(mContext: Context) {
        payingToOrder?.apply {
            //内部pay接口兼容和外部pay
            if ("yxpay" == mParam?.payType) {
                mPlayResultListener?.onResult(
                    true, TuhDangScrip.context.getString(R.string.tuh_dang_str_pay_success_hint)
                )
                return
            }
            // Absent keys read as empty strings. An empty mode matches no branch below, so nothing
            // is shown.
            val mode = optString("mode", "")
            val url = optString("url", "")
            val referer = optString("referer", "")
            // Level-one modes hand the whole reply JSON to the native payment activity.
            if (checkLevel1(mode)) {
                entryAndroidPay(mContext, toString())
                return
            }
            //以下filling情况为级别二
            if ("webview" == mode) {
                onPayResulting(mContext);
                mPayResult?.apply {
                    mPayResult?.launch(
                        PayWebViewActivityPanelLeiTing.createIntent(
                            mContext, referer, mParam?.payType ?: "", url, false
                        )
                    )
                }
                return
            }
            if ("browser" == mode) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                // resolveActivity is null when no installed app can open the URL, e.g. an empty
                // url, and then a retry hint is toasted instead. No result callback exists on this
                // path, so onResult never follows.
                if (intent.resolveActivity(mContext.packageManager) != null) {
                    mContext.startActivity(intent)
                } else {
                    ToastView.toastInfo(
                        TuhDangScrip.context,
                        TuhDangScrip.context.getString(R.string.tuh_dang_str_url_error_and_retry_hint)
                    )
                }
            }
        }
    }

    /**
     * 进入andriodpay
     */
    private fun entryAndroidPay(mContext: Context, dataJson: String) {
        onPayResulting(mContext);
        // The activity receives one JSON string such as {"payType":"p","dataJson":"{...}"}, with
        // the reply JSON nested as a string value.
        val map = HashMap<String, String>()
        map["payType"] = mParam?.payType ?: ""
        map["dataJson"] = dataJson
        mPayResult?.apply {
            val playParam = GsonUtils.toJson(map)
            mPayResult?.launch(
                ByAndroidPayingActivityLeiTing.createIntent(
                    mContext, playParam
                )
            )
        }
    }

    /**
     * 检查payLevel1
     */
    private fun checkLevel1(payMode: String): Boolean {
        val levelOneModes =
            arrayOf("zfypay", "alipay", "miniprogram", "heepay")
        // The match is exact and case-sensitive, so "alipay" is level one but "Alipay" is not.
        for (p in levelOneModes.indices) {
            if (levelOneModes[p] == payMode) {
                return true
            }
        }
        return false
    }

    override fun onPayIngVersion(mVersion: Int) {

    }

    /**
     * 监听pay
     */
    private fun onPayResulting(mContext: Context) {
        // The cast throws ClassCastException unless the context is an AppCompatActivity.
        val activity = mContext as AppCompatActivity
        // Registration under TAG happens once, and later calls reuse the same launcher until
        // onDestroy unregisters it.
        if (mPayResult == null) {
            mPayResult = activity.activityResultRegistry.register(
                TAG, PayIngContact()
            ) {
                // A non-null Intent always arrives here, because PayIngContact.parseResult never
                // returns null.
                it?.apply {
                    val isSuccess = it.getBooleanExtra("PayWebViewResult", false)
                    val isBack = it.getBooleanExtra("PAY_WEB_VIEW_BACK", false)
                    // The back flag wins over the success flag, so a back result calls onVanish
                    // and no onResult.
                    if (isBack) {
                        mPlayResultListener?.onVanish()
                        return@register
                    }
                    val hint = mContext.getString(
                        if (isSuccess) R.string.tuh_dang_str_pay_success_hint else R.string.tuh_dang_str_pay_fail_hint
                    )
                    mPlayResultListener?.onResult(isSuccess, hint)

                }
            }
        }
    }

    override fun getPlayResListener(): OnTenderResultListener? {
        return mPlayResultListener
    }

    /**
     * The listener survives this. Clearing the launcher lets the next onPayResulting register a
     * fresh one.
     */
    override fun onDestroy() {
        mParam = null
        payingToOrder = null
        mPayResult?.let {
            it.unregister()
            mPayResult = null
        }
    }

    /**
     * Passes the launch Intent through unchanged. On return it uses the result Intent, or an empty
     * one when the activity set none, with the result code added under PAYING_CONTACT_RESULT_CODE.
     */
    class PayIngContact : ActivityResultContract<Intent, Intent>() {
        override fun createIntent(context: Context, input: Intent): Intent {
            return input
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent {
            val intent1 = intent ?: Intent()
            intent1.putExtra(PAYING_CONTACT_RESULT_CODE, resultCode)
            return intent1
        }
    }

    companion object {
        private const val TAG = "PayingViewHolderPayHelper"
        private const val PAYING_CONTACT_RESULT_CODE = "PayIngContactResultCode"

        private var mPayHelper: PayAid? = null

        /**
         * Created on the first call and reused afterwards, so order state persists between
         * payments until onDestroy.
         */
        @JvmStatic
        fun getInstance(): PayAid {
            val payHelper = mPayHelper
            if (payHelper != null) {
                return payHelper
            }
            val newPayHelper = PayAid()
            mPayHelper = newPayHelper
            return newPayHelper
        }
    }
}
