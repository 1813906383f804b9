/*
 * Signs a player in with TikTok in the browser and returns their open id and name as
 * AgentLoginData. logIn stores the callback, caches a random verifier under a random state and
 * opens the authorize page. onRedirect must follow it: it finds that verifier by state, trades the
 * code for a token, caches the token and calls onUserInfo, which hands the result to the callback.
 * Failures only show a toast.
 */
package com.pelrovia.tukhaidang.sdk.extra.third_auth.tiktok

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.MetaDataUtils
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.core.practical.ToastView
import com.pelrovia.tukhaidang.sdk.core.practical.otherlogin.AgentLoginData
import com.pelrovia.tukhaidang.sdk.extra.third_auth.tiktok.model.AccessTokenResponse
import com.pelrovia.tukhaidang.sdk.extra.third_auth.tiktok.model.UserInfoResponse
import com.pelrovia.tukhaidang.sdk.extra.third_auth.tiktok.uitl.GetUserInfoService
import com.pelrovia.tukhaidang.sdk.extra.third_auth.tiktok.uitl.NetworkUtils
import com.pelrovia.tukhaidang.sdk.extra.third_auth.tiktok.uitl.TiktokACache
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip
import java.security.SecureRandom
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * TikTok sign-in with PKCE: logIn opens TikTok's authorize page; its redirect back to the app
 * (TiktokRedirectActivity) brings the code, which is traded for a token and then the user's id and
 * name. Client key, secret and redirect come from the manifest meta-data.
 */
class TiktokManager private constructor() {

    interface TiktokLoginCallBack {
        fun onAccessToken(loginData: AgentLoginData)
    }

    /**
     * Built on first use, so no network client exists until a redirect or logOut needs one.
     */
    private val mService by lazy { NetworkUtils.createApi(GetUserInfoService::class.java) }
    /**
     * Set by logIn and cleared only after a successful user lookup; a failed attempt leaves it
     * until the next logIn replaces it.
     */
    private var mCallBack: TiktokLoginCallBack? = null

    fun logIn(activity: Activity, cb: TiktokLoginCallBack) {
        mCallBack = cb
        // 64 and 16 characters drawn from the 66 in CHARS.
        val verifier = randomText(64)
        val state = randomText(16)
        // The verifier waits for the redirect under its state, for ten minutes at most.
        TiktokACache.instance.put(state, verifier, 600)
        // Only the challenge, the lowercase SHA-256 text of the verifier, goes out now; the
        // verifier itself is sent later with the code.
        val uri = Uri.parse(AUTHORIZE).buildUpon()
            .appendQueryParameter("client_key", meta("TiktokClientKey"))
            .appendQueryParameter("scope", "user.info.basic")
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("redirect_uri", meta("TiktokRedirectUri"))
            .appendQueryParameter("state", state)
            .appendQueryParameter("code_challenge", EncryptUtils.encryptSHA256ToString(verifier).lowercase())
            .appendQueryParameter("code_challenge_method", "S256")
            .build()
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    /**
     * The redirect: an unknown or expired state, or a missing code (the user declined), ends here.
     */
    fun onRedirect(uri: Uri) {
        val code = uri.getQueryParameter("code")
        // The state in the URI must match one cached by logIn, or no verifier is found.
        val verifier = TiktokACache.instance.getAsString(uri.getQueryParameter("state") ?: "")
        if (code.isNullOrEmpty() || verifier.isEmpty()) {
            onFailure(TuhDangScrip.getContext().getString(R.string.tuh_dang_login_auth_cancle))
            return
        }
        // The redirect URI must equal the one sent by logIn; a null Call means nothing is sent and
        // nothing reported.
        mService.getAccessToken(
            code, meta("TiktokClientKey"), meta("TiktokClientSecret"), "authorization_code",
            meta("TiktokRedirectUri"), verifier
        )?.enqueue(object : Callback<AccessTokenResponse?> {
            override fun onResponse(call: Call<AccessTokenResponse?>, response: Response<AccessTokenResponse?>) {
                val token = response.body()?.accessToken
                // An HTTP error also lands here, since its body is null, and the message falls
                // back to the status text.
                if (token.isNullOrEmpty()) {
                    onFailure(response.body()?.errorDescription ?: response.message())
                    return
                }
                TiktokACache.instance.put(TOKEN, token, response.body()?.expiresIn ?: 60)
                onUserInfo(token)
            }

            override fun onFailure(call: Call<AccessTokenResponse?>, t: Throwable) {
                // This one-argument call reaches the manager's onFailure, not the callback method
                // it sits in.
                onFailure(t.message ?: "")
            }
        })
    }

    private fun onUserInfo(token: String) {
        mService.getUserInfo("Bearer $token")?.enqueue(object : Callback<UserInfoResponse?> {
            override fun onResponse(call: Call<UserInfoResponse?>, response: Response<UserInfoResponse?>) {
                val user = response.body()?.data?.user
                // True when user is null as well as when openId is null or empty, so past this
                // check both are non-null for the !! below.
                if (user?.openId.isNullOrEmpty()) {
                    onFailure(response.body()?.error?.message ?: response.message())
                    return
                }
                // Clearing the callback means a later redirect reaching this point reports to no
                // one.
                mCallBack?.onAccessToken(AgentLoginData("TikTok", user!!.openId!!, "", user.displayName ?: ""))
                mCallBack = null
            }

            override fun onFailure(call: Call<UserInfoResponse?>, t: Throwable) {
                onFailure(t.message ?: "")
            }
        })
    }

    private fun onFailure(message: String) {
        val context = TuhDangScrip.getContext()
        ToastView.toastInfo(context, context.getString(R.string.tuh_dang_login_auth_failure) + ":" + message)
    }

    /**
     * Revokes the saved token, if any, and forgets it.
     */
    fun logOut() {
        val token = TiktokACache.instance.getAsString(TOKEN)
        // Nothing cached, as after an earlier logOut, so no request is made.
        if (token.isEmpty()) return
        // Overwritten before revoking, so the token is forgotten even if revoking fails; both
        // callbacks ignore the result.
        TiktokACache.instance.put(TOKEN, "", 1)
        mService.revokeAccess(meta("TiktokClientKey"), meta("TiktokClientSecret"), token)
            ?.enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {}
                override fun onFailure(call: Call<String>, t: Throwable) {}
            })
    }

    /**
     * Missing meta-data becomes an empty string, so requests carry empty values instead of
     * throwing.
     */
    private fun meta(key: String): String = MetaDataUtils.getMetaDataInApp(key) ?: ""

    private fun randomText(length: Int): String {
        val random = SecureRandom()
        return (1..length).map { CHARS[random.nextInt(CHARS.length)] }.joinToString("")
    }

    companion object {
        private const val AUTHORIZE = "https://www.tiktok.com/v2/auth/authorize/"
        private const val TOKEN = "access_token"
        private const val CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~"
        private var mInstance: TiktokManager? = null

        fun getInstance(): TiktokManager {
            // Created on first call and kept, so the callback and service stay shared between
            // logIn and onRedirect.
            return mInstance ?: TiktokManager().also { mInstance = it }
        }
    }
}
