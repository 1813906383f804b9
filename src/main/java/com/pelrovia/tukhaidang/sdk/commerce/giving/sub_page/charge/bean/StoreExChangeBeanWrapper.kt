package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.bean

import com.google.gson.annotations.SerializedName

/**
 * One page of /kktranPayList and the label of the new-request button.
 */
data class StoreExChangeBeanWrapper(
    @SerializedName("list") val list: List<StoreExChangeBean>? = null,
    @SerializedName("submitName") val submitName: String? = null
)
