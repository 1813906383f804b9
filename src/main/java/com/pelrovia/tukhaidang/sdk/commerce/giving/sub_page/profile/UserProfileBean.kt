package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.profile

import com.google.gson.annotations.SerializedName

/**
 * Reply of /kkuserMainList: the header's user data and the rows below it.
 */
data class UserProfileBean(
    @SerializedName("userAvatarImages") val userAvatarImages: String? = null,
    @SerializedName("backgroundImages") val backgroundImages: String? = null,
    @SerializedName("systemMessageImages") val systemMessageImages: String? = null,
    @SerializedName("messageNum") val messageNum: Int? = null,
    @SerializedName("money") val money: String? = null,
    @SerializedName("currency") val currency: String? = null,
    @SerializedName("nick") val nick: String? = null,
    @SerializedName("uid") val uid: String? = null,
    @SerializedName("list") val list: List<UserProfileFun>? = null
)
