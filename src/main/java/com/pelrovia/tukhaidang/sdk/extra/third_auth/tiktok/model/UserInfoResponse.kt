package com.pelrovia.tukhaidang.sdk.extra.third_auth.tiktok.model

import com.google.gson.annotations.SerializedName

/**
 * Reply of /v2/user/info/: data.user holds the fields asked for, error.code is "ok" on success.
 */
data class UserInfoResponse(
    @SerializedName("data") val data: Data? = null,
    @SerializedName("error") val error: Error? = null
) {
    data class Data(@SerializedName("user") val user: User? = null)

    data class User(
        @SerializedName("open_id") val openId: String? = null,
        @SerializedName("display_name") val displayName: String? = null
    )

    data class Error(
        @SerializedName("code") val code: String? = null,
        @SerializedName("message") val message: String? = null
    )
}
