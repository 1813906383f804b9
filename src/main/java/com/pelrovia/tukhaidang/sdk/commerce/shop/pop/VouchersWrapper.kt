/*
 * Gson-mapped holder for a JSON "list" array of nullable VouchersItem entries.
 */
package com.pelrovia.tukhaidang.sdk.commerce.shop.pop

import com.google.gson.annotations.SerializedName

data class VouchersWrapper(
    @SerializedName("list") val list: List<VouchersItem?>? = null
)
