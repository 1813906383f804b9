/*
 * Receives the outcome of a Facebook login from FaceBookSdkManager: account data, an error text,
 * or a cancel.
 */
package com.pelrovia.tukhaidang.sdk.extra.third_auth

import com.pelrovia.tukhaidang.sdk.core.practical.otherlogin.AgentLoginData

interface JsFacebookLoginCallBack {
    fun onSuccess(loginData: AgentLoginData)

    fun onError(message: String?)

    fun onCancel()
}
