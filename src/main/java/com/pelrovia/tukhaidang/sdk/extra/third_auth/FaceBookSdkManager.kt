/*
 * Wraps the Facebook SDK behind a lazily created process-wide instance that initialises the SDK
 * and owns one CallbackManager. Callers can use registerCallback and login directly, as the
 * delegate screen does. They can also call resultRegister, which registers an activity-result
 * launcher on their AppCompatActivity, opens FaceBookLogInDelegateActivityLeiTing, and turns the
 * returned Intent into AgentLoginData for a lambda. A successful login is followed by an
 * asynchronous Graph "me" request, and only its response reaches
 * JsFacebookLoginCallBack.onSuccess.
 */
package com.pelrovia.tukhaidang.sdk.extra.third_auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.pelrovia.tukhaidang.sdk.core.practical.otherlogin.AgentLoginData
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

import org.json.JSONException
import org.json.JSONObject

class FaceBookSdkManager private constructor() {

    /**
     * Non-null only between resultRegister and the arrival of its result, so it also acts as the
     * busy flag that makes resultRegister ignore repeat calls.
     */
    private var mFaceBookSignInSignInResult: ActivityResultLauncher<String>? = null

    /**
     * Shared by every registerCallback call and by the delegate screen's onActivityResult and
     * onDestroy.
     */
    val callbackManager = CallbackManager.Factory.create()

    init {
        // Runs once per instance, since getInstance keeps the first one; TuhDangScrip.getContext()
        // must be ready before first use.
        FacebookSdk.sdkInitialize(TuhDangScrip.getContext())
    }

    fun registerCallback(callBack: JsFacebookLoginCallBack?) {
        LoginManager.getInstance().registerCallback(
            callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) {
                    Log.d(TAG, "onSuccess")
                    val accessToken = result.accessToken
                    val request =
                        GraphRequest.newMeRequest(accessToken) graphRequest@{ jsonObject, _ ->
                            if (callBack == null) return@graphRequest
                            // A null jsonObject still yields empty id and name, so onSuccess can
                            // receive blank fields rather than an error.
                            val id = jsonObject?.optString("id") ?: ""
                            val userName = jsonObject?.optString("name") ?: ""
                            // The provider tag "facebook" and the Graph id come first; the third
                            // argument is always empty here.
                            val loginData = AgentLoginData("facebook", id, "", userName)
                            callBack.onSuccess(loginData)
                        }
                    // Of the requested fields, only "id" and "name" are read into AgentLoginData.
                    val parameters = bundleOf("fields" to "picture,name,id,email,permissions")
                    request.parameters = parameters
                    request.executeAsync()
                }

                override fun onCancel() {
                    callBack?.onCancel()
                }

                override fun onError(error: FacebookException) {
                    if (error is FacebookAuthorizationException) {
                        Log.d(TAG, error.toString())
                        val accessToken = AccessToken.getCurrentAccessToken()
                        // Clears an existing session on authorization errors so the next login
                        // starts without it.
                        if (accessToken != null) LoginManager.getInstance().logOut()
                    }
                    val msg = error.message ?: ""
                    try {
                        // The SDK message is parsed as JSON, so
                        // {"errorMessage":"x","errorCode":190} gives "x(190)". A plain-text
                        // message throws instead and the callback gets "".
                        val json = JSONObject(msg)
                        val errorMessage = json.optString("errorMessage")
                        val errorCode = json.optInt("errorCode")
                        Log.d(TAG, errorCode.toString())
                        callBack?.onError("$errorMessage($errorCode)")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        callBack?.onError("")
                    }
                }

            })
    }

    fun login(context: Activity) {
        // Asks only for public_profile and email; the outcome returns through the calling
        // activity's onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(context, listOf("public_profile", "email"))
    }

    fun logout() {
        LoginManager.getInstance().logOut()
    }

    private inner class ResultRegister : ActivityResultContract<String, Intent?>() {
        override fun createIntent(context: Context, input: String): Intent {
            // Only user_auth maps to the delegate screen; any other input yields an empty Intent.
            if (input == FaceBookLogInDelegateActivityLeiTing.user_auth) {
                return FaceBookLogInDelegateActivityLeiTing.userAuth(context)
            }
            return Intent()
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
            // A cancelled or failed screen becomes an empty Intent, which onResult then drops
            // because it lacks the "accessToken" extra.
            if (resultCode != Activity.RESULT_OK) return Intent()
            return intent
        }

    }

    private fun onResult(mIntent: Intent?, result: (AgentLoginData) -> Unit) {
        // Unregisters first, so the next resultRegister call can launch again even when this
        // result is unusable.
        unRegister()
        if (mIntent == null) return
        val paramRes = mIntent.getSerializableExtra(FaceBookLogInDelegateActivityLeiTing.paramResKey)
        if (paramRes !is AgentLoginData) return
        result.invoke(paramRes)
    }

    private fun unRegister() {
        mFaceBookSignInSignInResult?.unregister()
        mFaceBookSignInSignInResult = null
    }

    /**
     * 注册到Acitivity回调Result
     * */
    fun resultRegister(mContext: Context, result: (AgentLoginData) -> Unit) {
        // Throws ClassCastException when the context is not an AppCompatActivity.
        val activity = (mContext as AppCompatActivity)
        if (mFaceBookSignInSignInResult == null) {
            mFaceBookSignInSignInResult =
                activity.activityResultRegistry.register("FaceBookSdkManager", ResultRegister()) { intent ->
                    onResult(intent, result)
                }
            // Launches only when no request is pending; a call during one returns without ever
            // invoking its result lambda.
            mFaceBookSignInSignInResult?.launch(FaceBookLogInDelegateActivityLeiTing.user_auth)
        }
    }

    companion object {
        private const val TAG = "FaceBookSdkManager"

        private var mInstance: FaceBookSdkManager? = null

        fun getInstance(): FaceBookSdkManager {
            // Creates the instance on first call and returns the same one afterwards.
            return mInstance ?: FaceBookSdkManager().run {
                mInstance = this
                this
            }
        }
    }
}
