package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.bag.bean

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.annotations.SerializedName

data class PresentPackBannerBean(

    @SerializedName("id") val id: Int,
    @SerializedName("type") val type: String,
    @SerializedName("url") val url: String,
    @SerializedName("images") val images: String,
    @SerializedName("packageName") val packageName: String

) {
    /**
     * Round-trips through JSON into an untyped Map, so Gson returns the numeric id as a Double.
     */
    fun toMap(): Map<String, Any> =
        GsonUtils.fromJson(GsonUtils.toJson(this), Map::class.java) as Map<String, Any>

    companion object {
        // Values that the type field is compared against.
        const val app = "app"
        const val web = "web"
        const val web_view = "webview"
    }

}
