package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.profile

import com.google.gson.annotations.SerializedName

/**
 * A profile row; id "1".."5" picks what a tap opens. description is rewritten for the cache row.
 */
data class UserProfileFun(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("description") var description: String?,
    @SerializedName("images") val images: String?
)
