/*
 * Gson-mapped banner entry whose type is compared against the companion constants; toMap turns it
 * into a plain map by writing it to JSON and reading it back.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.service

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.annotations.SerializedName

data class ServiceBannerModel(
    @SerializedName("id") val id:Int,
    @SerializedName("type") val type:String,// app, web or webview
    @SerializedName("url") val url:String,
    @SerializedName("images") val images:String,
    @SerializedName("packageName") val packageName:String
) {
    fun toMap(): Map<String, Any> {
        val json = GsonUtils.toJson(this)
        // Gson reads JSON numbers into an untyped Map as Double, so an id of 3 comes back as 3.0.
        return GsonUtils.fromJson(json,Map::class.java) as Map<String, Any>
    }

    companion object {
        const val app = "app"
        const val web = "web"
        const val web_view = "webview"
    }
}
