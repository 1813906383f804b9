/*
 * Receives a JSON payment request through an Intent extra, reads its "payType" and a nested
 * "dataJson" object, and routes by the nested "mode" field to a per-channel branch. createIntent
 * builds the launching Intent. onCreate parses inside a guard, so any JSON error returns a false
 * result to the caller through onResult. Outcomes go back with RESULT_OK and the screen finishes,
 * whether they come from parsing or from a child activity.
 */
package com.pelrovia.tukhaidang.sdk.extra.extra

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.pelrovia.tukhaidang.sdk.core.theory.ui.activity.TheoryActivity

import org.json.JSONObject

class ByAndroidPayingActivityLeiTing : TheoryActivity() {

    companion object {
        private const val TAG = "ByAndroidPayingActivity"
        @JvmStatic
        fun createIntent(context: Context, string: String) =
            Intent(context, ByAndroidPayingActivityLeiTing::class.java).apply {
                // The key "data" must match the one read in onCreate.
                putExtra("data", string)
            }
    }

    /**
     * Holds "payType" from the request; optString gives "" when the key is absent.
     */
    private var mPayType: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data = intent.getStringExtra("data")
        try {
            // A missing extra becomes "", which JSONObject rejects with a JSONException, so the
            // catch below reports false.
            parseData(data ?: "")
        } catch (e: Exception) {
            e.printStackTrace()
            // Any parse error, including a missing "dataJson", ends here with a false result.
            onResult(false)
        }
    }

    private fun parseData(parameter: String) {
        val json = JSONObject(parameter)
        mPayType = json.optString("payType")
        // "dataJson" is itself a JSON string, so it is parsed a second time; getString throws when
        // the key is missing, unlike the opt calls around it.
        val dataJson = JSONObject(json.getString("dataJson"))
        // Modes are compared exactly, so "Alipay" or an absent mode falls through to the else
        // branch.
        when (dataJson.optString("mode") ?: "") {
            "alipay" -> {
                val orderInfo = dataJson.optString("orderInfo")
                doAlipay(orderInfo)
            }

            "heepay" -> {
                val info = PaymentInfo().apply {
                    setTokenID(dataJson.optString("tokenId"))
                    setAgentId(dataJson.optString("agentId"))
                    setBillNo(dataJson.optString("order"))
                }
                startHeePayServiceJar(info)
            }

            "zfypay" -> {
                val payUrl = dataJson.optString("signature")
                val order = dataJson.optString("order")
                val info = JSONObject(dataJson.optString("info"))

                val appId = info.optString("appid")
                val clientIp = info.optString("clientIp")
                val subject = info.optString("subject")
                val totalFee = info.optInt("amount")
                val body = info.optString("body")
                var notifyUrl = info.optString("notifyUrl")
                val appInfo = info.optString("appinfo")
                val payChannelId = info.optString("payChannelId")
                val version = info.optString("version")
            }

            "miniprogram" -> {//小程序支付

            }
            else -> {
                // Finishing without setResult gives the caller the platform's default cancelled
                // result rather than a "PayWebViewResult" extra.
                finish()
            }
        }

    }

    private fun startHeePayServiceJar(mPaymentInfo: PaymentInfo) {
    }

    private fun doAlipay(orderInfo: String) {
    }

    private fun onResult(flag: Boolean) {
        val result = Intent().apply {
            putExtra("PayWebViewResult", flag)
        }
        // RESULT_OK is sent for both outcomes, so the caller must read the "PayWebViewResult"
        // boolean to tell success from failure.
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards a child activity's Intent unchanged and always as RESULT_OK, whatever
        // resultCode was, then closes.
        setResult(Activity.RESULT_OK, data)
        finish()
    }

}
