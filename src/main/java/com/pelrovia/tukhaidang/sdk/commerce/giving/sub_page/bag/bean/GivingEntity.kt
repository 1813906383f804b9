package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.bag.bean

import com.google.gson.annotations.SerializedName

/**
 * Reply of /kkgiftcode: the gift bags on offer and the user's yz/vip levels for the float icon.
 */
data class GivingEntity(
    @SerializedName("gift") val gift: List<GiftBagPackage>? = null,
    @SerializedName("user") val user: User? = null
) {

    data class GiftBagPackage(
        @SerializedName("id") val id: String? = null,
        @SerializedName("name") val name: String? = null,
        @SerializedName("info") val info: String? = null
    )

    data class User(
        @SerializedName("yz") val yz: Int? = null,
        @SerializedName("vip") val vip: Int? = null
    )
}
