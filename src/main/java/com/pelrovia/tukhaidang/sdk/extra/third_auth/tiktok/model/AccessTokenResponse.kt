package com.pelrovia.tukhaidang.sdk.extra.third_auth.tiktok.model

import com.google.gson.annotations.SerializedName

/**
 * Reply of /v2/oauth/token/; on failure access_token is absent and error_description says why.
 */
data class AccessTokenResponse(
    @SerializedName("access_token") val accessToken: String? = null,
    @SerializedName("expires_in") val expiresIn: Int = 0,
    @SerializedName("open_id") val openId: String? = null,
    @SerializedName("error_description") val errorDescription: String? = null
)
