/*
 * Declares the Retrofit endpoints for an OAuth flow. They exchange an authorization code plus PKCE
 * code verifier for an access token, fetch user profile fields with that token, and revoke a
 * token. Each method only builds a Call, and nothing is sent until the caller executes or enqueues
 * it.
 */
package com.pelrovia.tukhaidang.sdk.extra.third_auth.tiktok.uitl

import com.pelrovia.tukhaidang.sdk.extra.third_auth.tiktok.model.AccessTokenResponse
import com.pelrovia.tukhaidang.sdk.extra.third_auth.tiktok.model.UserInfoResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit.create supplies the implementation at runtime. The paths start with '/', so they
 * replace any path on the base URL.
 */
interface GetUserInfoService {
    /**
     * All fields go form-encoded in the POST body, so the client secret and code never appear in
     * the URL.
     */
    @FormUrlEncoded
    @POST("/v2/oauth/token/")
    fun getAccessToken(
        @Field("code") code: String,
        @Field("client_key") clientKey: String,
        @Field("client_secret") clientSecret: String,
        @Field("grant_type") grantType: String,
        @Field("redirect_uri") redirectUri: String,
        @Field("code_verifier") codeVerifier: String
    ): Call<AccessTokenResponse?>?

    /**
     * Get info from userinfo
     *
     * @param accessToken value of the Authorization header
     * @param fields comma separated user info fields to request
     */
    @GET("/v2/user/info/")
    fun getUserInfo(
        @Header("Authorization") accessToken: String,
        @Query("fields") fields: String = "open_id,union_id,avatar_url,display_name"
    ): Call<UserInfoResponse?>?


    /**
     * Revoke token
     */
    @FormUrlEncoded
    @POST("/v2/oauth/revoke/")
    fun revokeAccess(
        @Field("client_key") clientKey: String,
        @Field("client_secret") clientSecret: String,
        @Field("token") token: String
    ): Call<String>?
}
