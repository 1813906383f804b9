/*
 * Wraps the Adjust SDK: onInit configures and starts it, and onLogEventAdjust forwards events only
 * after Adjust has reported itself enabled. Call setIsDebug before onInit for it to take effect;
 * it selects the sandbox environment with warn logging instead of production with suppressed logs.
 * The app token is read from the app's manifest meta-data under a fixed key.
 */
package com.pelrovia.tukhaidang.sdk.extra.analytics

import android.util.Log
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel
import com.blankj.utilcode.util.MetaDataUtils
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

class KKLibUtil private constructor() {
    companion object {
        private var mInstance: KKLibUtil? = null
        private const val TAG = "KKLibUtil"

        @JvmStatic
        fun getInstance(): KKLibUtil {
            return mInstance ?: KKLibUtil().also { mInstance = it }
        }
    }

    /**
     * Read only inside onInit, so changing it afterwards does not reconfigure Adjust.
     */
    private var isOnDebug: Boolean = false
    /**
     * Set from the asynchronous isEnabled callback; until that callback delivers true, events
     * passed to onLogEventAdjust are dropped, not queued.
     */
    private var isInit: Boolean = false

    fun onInit() {
        val adjustToken = "adjustToken-1"
        val adjustConfig = AdjustConfig(
            TuhDangScrip.getContext(), MetaDataUtils.getMetaDataInApp(adjustToken),
            if (isOnDebug) AdjustConfig.ENVIRONMENT_SANDBOX else AdjustConfig.ENVIRONMENT_PRODUCTION
        )
        adjustConfig.setLogLevel(if (isOnDebug) LogLevel.WARN else LogLevel.SUPPRESS)
        adjustConfig.setOnEventTrackingSucceededListener {
            Log.d(
                TAG, "Succeeded eventToken : ${it.eventToken}" +
                        " , message: ${it.message}"
            )
        }
        adjustConfig.setOnEventTrackingFailedListener {
            Log.d(
                TAG, "Failed eventToken : ${it.eventToken}" +
                        ", message: ${it.message}"
            )
        }
        adjustConfig.enableCostDataInAttribution()
        Adjust.initSdk(adjustConfig)

        adjustConfig.setOnEventTrackingSucceededListener {
            Log.d(
                TAG, "Succeeded eventToken : ${it.eventToken}" +
                        " , message: ${it.message}"
            )
        }
        adjustConfig.setOnEventTrackingFailedListener {
            Log.d(
                TAG, "Failed eventToken : ${it.eventToken}" +
                        ", message: ${it.message}"
            )
        }

        Adjust.enable()
        // The result arrives through a callback, so isInit can still be false right after onInit
        // returns.
        Adjust.isEnabled(TuhDangScrip.getContext()) {
            isInit = it
            Log.d(TAG, "onInit: $it")
        }
    }


    fun onLogEventAdjust(adjustEvent: AdjustEvent) {
        if (!isInit) return
        Adjust.trackEvent(adjustEvent)
    }

    /**
     * Returns this for chaining, for example getInstance().setIsDebug(true).onInit().
     */
    fun setIsDebug(isOnDebug: Boolean): KKLibUtil {
        this.isOnDebug = isOnDebug
        return this
    }
}
