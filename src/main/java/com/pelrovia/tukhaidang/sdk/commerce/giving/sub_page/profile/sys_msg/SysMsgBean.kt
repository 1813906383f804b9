package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.profile.sys_msg

import com.google.gson.annotations.SerializedName

/**
 * Holds one system message parsed by Gson from the JSON keys title, avatarImages, date and
 * content; convertItem binds each field to a row view.
 */
data class SysMsgBean(
    @SerializedName("title")
    val title: String,
    @SerializedName("avatarImages")
    val avatarImages: String,
    @SerializedName("date")
    val date:String,
    @SerializedName("content")
    val content:String
)
