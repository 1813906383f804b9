/*
 * Drives Google sign-in through the activity-result API and reports the account as AgentLoginData.
 * auth registers a launcher on the caller's AppCompatActivity when none is pending, then launches
 * it. The contract supplies the GoogleSignInClient's sign-in intent, and the returned Intent is
 * decoded with GoogleSignIn.getSignedInAccountFromIntent. Failures are caught, and an ApiException
 * is shown as a toast; the result lambda runs only on success. The client is created lazily,
 * shared by sign-in and logOut, and dropped after sign-out.
 */
package com.pelrovia.tukhaidang.sdk.extra.third_auth

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.core.practical.ToastView
import com.pelrovia.tukhaidang.sdk.core.practical.otherlogin.AgentLoginData
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

class GoogleSdkManager private constructor() {

    private var mGoogleSignInSignInResult: ActivityResultLauncher<String>? = null

    private var mGoogleSignInClient: GoogleSignInClient? = null

    private fun createGoogleSign(mContext: Context): GoogleSignInClient {
        // Default sign-in plus account id and email; no ID token or server auth code is requested.
        val goption = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestId()
            .requestEmail()
            .build()
        return GoogleSignIn.getClient(mContext, goption)
    }

    private fun createGoogleSignInIntent(mContext: Context): Intent? {
        if (mGoogleSignInClient == null) {
            mGoogleSignInClient = createGoogleSign(mContext)
        }
        // Reuses the client built on first use, so its options and context come from the first
        // caller.
        return mGoogleSignInClient?.signInIntent
    }

    private inner class SignInResult : ActivityResultContract<String, Intent?>() {
        override fun createIntent(context: Context, input: String): Intent {
            // Only this tag yields the sign-in intent; any other input gives an empty Intent.
            if (input == "GoogleSdkManager") {
                return createGoogleSignInIntent(context) ?: Intent()
            } else {
                return Intent()
            }
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
            // Non-OK results become an empty Intent; decoding it then fails, and onGoogleIntent
            // catches the failure.
            if (resultCode != Activity.RESULT_OK) return Intent()
            return intent
        }

    }

    private fun onGoogleIntent(mIntent: Intent?, result: (AgentLoginData) -> Unit) {
        // Unregisters before parsing, so a failed sign-in does not block the next auth call.
        unRegister()
        try {
            onParseGoogleIntent(mIntent, result)
        } catch (e: Exception) {
            e.printStackTrace()
            // Other exception types are only printed, so the user sees nothing and the result
            // lambda is not called.
            if (e is ApiException) {
                //7表示网路不可用，其它携带错误码返回
                val context = TuhDangScrip.getContext()
                // Any other status is appended to the failure text, e.g. 10 gives the failure text
                // followed by "failed code=10".
                val message = if (e.statusCode == 7) {
                    context.getString(R.string.tuh_dang_login_auth_failure) + "\n" + context.getString(R.string.tuh_dang_str_not_network)
                } else {
                    context.getString(R.string.tuh_dang_login_auth_failure) + "failed code=${e.statusCode}"
                }
                ToastView.toastInfo(TuhDangScrip.getContext(), message)
            }
        }
    }

    private fun onParseGoogleIntent(mIntent: Intent?, result: (AgentLoginData) -> Unit) {
        // getResult rethrows the task's ApiException, so a failed sign-in skips the lines below.
        val account = GoogleSignIn.getSignedInAccountFromIntent(mIntent).getResult(ApiException::class.java)
        // A missing id or display name becomes "", so the result lambda may receive empty strings.
        val openid = account.id ?: ""
        val displayName = account.displayName ?: ""
        result.invoke(AgentLoginData("google", openid, "", displayName))
    }

    private fun unRegister() {
        mGoogleSignInSignInResult?.unregister()
        mGoogleSignInSignInResult = null
    }

    /**
     * 注册到Acitivity回调Result
     * */
    fun auth(mContext: Context, result: (AgentLoginData) -> Unit) {
        val activity = (mContext as AppCompatActivity)
        // Unlike FaceBookSdkManager.resultRegister, this launches on every call. A repeat call
        // while a request is pending reuses the first launcher, and its result goes to the first
        // lambda.
        if (mGoogleSignInSignInResult == null) {
            mGoogleSignInSignInResult =
                activity.activityResultRegistry.register("GoogleSdkManager", SignInResult()) { intent ->
                    onGoogleIntent(intent, result)
                }
        }
        mGoogleSignInSignInResult?.launch("GoogleSdkManager")
    }

    /**
     * Builds a client if needed just to sign out, then discards it so the next sign-in creates a
     * fresh one.
     */
    fun logOut(mContext: Context) {
        if (mGoogleSignInClient == null) {
            mGoogleSignInClient = createGoogleSign(mContext)
        }
        mGoogleSignInClient?.signOut()
        mGoogleSignInClient = null
    }

    companion object {

        private const val TAG = "GoogleSdkManager"

        private var mInstance: GoogleSdkManager? = null

        fun getInstance(): GoogleSdkManager {
            return mInstance ?: GoogleSdkManager().run {
                mInstance = this
                this
            }
        }
    }
}
