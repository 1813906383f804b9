/*
 * Reports game events to Firebase Analytics and to Adjust. The reporting methods log a fixed event
 * name with a bundle to Firebase. For Adjust, they build an event from a token looked up by that
 * same name in a table that addAdjustGameAppEventList replaces wholesale. They then hand the event
 * to KKLibUtil, which drops it until its init has completed. If the table was never filled or
 * lacks a name, the Adjust event is built with an empty token.
 */
package com.pelrovia.tukhaidang.sdk.extra.analytics

import android.os.Bundle
import android.util.Log
import androidx.core.os.bundleOf
import com.adjust.sdk.AdjustEvent
import com.blankj.utilcode.util.DeviceUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

/**
 * 事件
 * AdjustEvent
 * */
class AnalyticsEventUtil {
    companion object {
        /**
         * Created on the first getInstance call and reused afterwards; the Firebase instance is
         * obtained once, at that construction.
         */
        private var mInstance: AnalyticsEventUtil? = null

        private const val TAG = "AnalyticsEventUtil"
        /**
         * Currency code used for the purchase revenue, the Firebase currency field and the
         * money_value suffix.
         */
        private const val unit: String = "USD"

        @JvmStatic
        fun getInstance(): AnalyticsEventUtil {
            return mInstance ?: AnalyticsEventUtil().also { mInstance = it }
        }
    }


    private val mFirebaseAnalytics: FirebaseAnalytics =
        FirebaseAnalytics.getInstance(TuhDangScrip.getContext())

    /**
     * Any text that fails to parse, for example "abc" or "", yields 0.0, which recharge treats as
     * nothing to report; "9.99" gives 9.99.
     */
    private fun moneyValue(money: String): Double {
        return try {
            money.toDouble()
        } catch (e: Exception) {
            0.0
        }
    }

    /**
     * Returns the token of the first entry whose name equals the event name, or an empty string
     * when none matches; if "login" appears twice, the earlier entry wins.
     */
    private fun onAdjustToken(mEventName: String): String {
        Log.d(TAG, "onAdjustToken_mEventName: $mEventName")
        Log.d(TAG, "onAdjustToken_mAdjustEvenTokenList: $mAdjustEvenTokenList")
        val firstOrNull = mAdjustEvenTokenList.firstOrNull {
            it.name == mEventName
        }
        Log.d(TAG, "onAdjustToken_token: ${firstOrNull?.token ?: ""}")
        return firstOrNull?.token ?: ""
    }

    /**
     * Same lookup and result as onAdjustToken, differing only in the log tags.
     */
    private fun onAdjustTokenRoleLevel(mEventName: String): String {
        Log.d(TAG, "onAdjustTokenRoleLevel_mEventName: $mEventName")
        Log.d(TAG, "onAdjustToken_mAdjustEvenTokenList: $mAdjustEvenTokenList")
        val firstOrNull = mAdjustEvenTokenList.firstOrNull {
            it.name == mEventName
        }
        Log.d(TAG, "onAdjustTokenRoleLevel_token: ${firstOrNull?.token ?: ""}")
        return firstOrNull?.token ?: ""
    }

    /**
     * Sends one event to both backends; by default the Adjust event uses eventName itself as its
     * token, and Firebase gets only success=true.
     */
    private fun onLogEvent(
        eventName: String,
        mEvent: AdjustEvent = AdjustEvent(eventName),
        mBundle: Bundle = bundleOf("success" to true)
    ) {
        onLogEventAdjust(mEvent)
        onLogEventFirebase(eventName, mBundle)
    }

    private fun onLogEventAdjust(adjustEvent: AdjustEvent) {
        // Routed through KKLibUtil so that its isInit gate applies to every Adjust event sent from
        // here.
        KKLibUtil.getInstance().onLogEventAdjust(adjustEvent)
    }

    private fun onLogEventFirebase(
        eventName: String,
        mBundle: Bundle = bundleOf("success" to true)
    ) {
        mFirebaseAnalytics.logEvent(eventName, mBundle)
    }

    /**
     * Token table shared by all lookups; it stays empty until addAdjustGameAppEventList is called,
     * so events reported earlier carry empty tokens.
     */
    private val mAdjustEvenTokenList: MutableList<AdjustTokenBean> = mutableListOf()
    /**
     * Replaces the table rather than merging into it; passing an empty list removes all tokens.
     */
    fun addAdjustGameAppEventList(list: List<AdjustTokenBean>) {
        mAdjustEvenTokenList.clear()
        mAdjustEvenTokenList.addAll(list)
    }

    /**
     * 发送核心数据上报事件
     */
    fun openFirst() {
        onLogEventFirebase(
            "first_open", bundleOf(
                "success" to true,
                "item_id" to DeviceUtils.getUniqueDeviceId()
            )
        )

        val mAdjustEvent = AdjustEvent(onAdjustToken("first_open"))
        // Uses the same device id as the Firebase item_id above, so repeated first_open events
        // from one device share one deduplication id.
        mAdjustEvent.setDeduplicationId(DeviceUtils.getUniqueDeviceId())
        onLogEventAdjust(mAdjustEvent)
    }


    /**
    游戏账号登陆时上报登陆事件【login】
     */
    fun inLogin() {
        onLogEventFirebase("login", bundleOf("success" to true))
        onLogEventAdjust(AdjustEvent(onAdjustToken("login")))
    }

    /**
    用户注册账号时，上报任务注册事件
     */
    fun gameSigIn() {
        onLogEventFirebase("sign_up", bundleOf("success" to true))
        onLogEventAdjust(AdjustEvent(onAdjustToken("sign_up")))
    }

    /**
    创建游戏角色时上报事件【create_game_role】
     */
    fun createRoleEvent() {
        // Relies on the default bundle, which holds only success=true.
        onLogEventFirebase("create_game_role")
        onLogEventAdjust(AdjustEvent(onAdjustToken("create_game_role")))
    }

    fun platformPackageEvent(id: String?) {

    }

    /**
    玩家等级提升，目前不上报
     */
    fun roleEvent(level: String) {
    }

    /**
     * 用户id
     */
    fun userId(userId: String) {
        // Firebase receives the id under "value", while Adjust receives it as the callback
        // parameter "userId".
        onLogEventFirebase("userid", bundleOf("success" to true, "value" to userId))
        val userIdAdjustEvent = AdjustEvent(onAdjustToken("userid"))
        userIdAdjustEvent.addCallbackParameter("userId", userId)
        onLogEventAdjust(userIdAdjustEvent)
    }

    /**
    点击支付Dialog上商品时上报事件【click_purchase_dialog】，附带金额
     */
    fun clickPayDialog(money: String) {
        // An empty amount sends nothing to either backend; any other text, even non-numeric text,
        // is passed on as is.
        if (money.isEmpty()) return
        val createPayEvenInfo = AdjustEvent(onAdjustToken("click_purchase_dialog")).apply {
            // Joins the amount and the currency, so "4.99" becomes "4.99_USD".
            addCallbackParameter("money_value", "${money}_$unit")
        }
        // Passing an explicit Adjust event skips the default event named after eventName; here the
        // Firebase "value" stays a string, unlike in recharge.
        onLogEvent(
            "click_purchase_dialog", createPayEvenInfo, bundleOf(
                "success" to true,
                "value" to money,
            )
        )
    }

    /**
     * 悬浮按钮点击，目前不上报
     */
    fun clickFloating() {
    }

    /**
     * 上报充值事件
     */
    fun recharge(pid: String, money: String, payType: String) {
        val moneyValue = moneyValue(money)
        // An amount that parses to 0.0, such as "0.00", or that fails to parse is not reported at
        // all.
        if (moneyValue == 0.0) return
        val bundle = bundleOf(
            "value" to moneyValue, //金额
            "content_type" to payType,
            "currency" to unit
        )
        // The pid becomes the Adjust order id, and the revenue is the parsed amount in USD; the
        // Adjust event is sent before the Firebase one.
        val adjustEvent = AdjustEvent(onAdjustToken("purchase")).apply {
            setOrderId(pid) //orderId
            setRevenue(moneyValue, unit) //道具价
        }
        onLogEventAdjust(adjustEvent)
        onLogEventFirebase("purchase", bundle)
    }
}
