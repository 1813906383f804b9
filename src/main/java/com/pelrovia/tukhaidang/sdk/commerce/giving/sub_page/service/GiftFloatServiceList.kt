/*
 * Gson-mapped service payload; ServiceFragmentHeader shows the single banner image only when
 * bannerLs is null or empty.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service

import com.google.gson.annotations.SerializedName

data class GiftFloatServiceList(
    @SerializedName("banner") val banner:String,
    @SerializedName("bannerList") val bannerLs:List<ServiceBannerModel>? = null,
    @SerializedName("list") val list:List<GiftFloatServiceItemList>,
)
