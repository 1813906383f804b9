package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.bean

import com.google.gson.annotations.SerializedName

/**
 * One recharge request of /kktranPayList, as the history table shows it.
 */
data class StoreExChangeBean(
    @SerializedName("order_id") val orderId: String? = null,
    @SerializedName("time") val time: String? = null,
    @SerializedName("type_name") val typeName: String? = null,
    @SerializedName("goods") val goods: String? = null,
    @SerializedName("money") val money: String? = null,
    /** 0 waiting for review, 1 credited, 2 refused. */
    @SerializedName("status") val status: Int? = null,
    @SerializedName("status_name") val statusName: String? = null
)
