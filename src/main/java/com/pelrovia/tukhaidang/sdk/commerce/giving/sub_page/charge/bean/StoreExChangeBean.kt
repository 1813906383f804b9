package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.bean

import com.google.gson.annotations.SerializedName

/**
 * One recharge request of /kktranPayList, as the history table shows it.
 */
data class StoreExChangeBean(
    @SerializedName("ordernum") val ordernum: String? = null,
    @SerializedName("date") val date: String? = null,
    @SerializedName("transfer") val transfer: String? = null,
    @SerializedName("goods") val goods: String? = null,
    @SerializedName("money") val money: String? = null,
    @SerializedName("currency") val currency: String? = null,
    /** "0" waiting for review, "1" being handled, "2" done. */
    @SerializedName("state") val state: String? = null,
    @SerializedName("stateName") val stateName: String? = null
)
