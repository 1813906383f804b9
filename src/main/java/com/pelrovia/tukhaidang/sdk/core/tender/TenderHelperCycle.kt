/*
 * Declares the contract a payment helper implements, generic over the channel-list result type N.
 * Callers set a result listener, fetch payment channels through success and error callbacks, start
 * payment, and release the helper with onDestroy.
 */
package com.pelrovia.tukhaidang.sdk.core.tender

import android.app.Activity
import android.content.Context
import com.pelrovia.tukhaidang.sdk.core.universal_model.deal_param.PlayingModel

   interface TenderHelperCycle<N> {

    fun init(activity: Activity)

    fun setPlayResultListener(playResultListener: OnTenderResultListener?)

    fun toPay(mContext: Context?, mParam: PlayingModel?)

    fun getPayListChanel(mParam: PlayingModel?, mISuccess: (N?) -> Unit, mIError: (Int, String?) -> Unit)

    fun onPayIngVersion(mVersion: Int)

    fun getPlayResListener(): OnTenderResultListener?

    fun onDestroy()

    //是否直接唤起支付,不用获取商品信息等前戏
    fun isImmediacyToPay(): Boolean

    fun queryHistoryOrder(activity: Activity, ignoredConsumed: Boolean)

}
