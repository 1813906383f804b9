/*
 * Holds the list array of banner items from a JSON reply.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.bag.bean

import com.google.gson.annotations.SerializedName

data class PresentPackBannerBeanLs(
    @SerializedName("list") val list: List<PresentPackBannerBean>
)
