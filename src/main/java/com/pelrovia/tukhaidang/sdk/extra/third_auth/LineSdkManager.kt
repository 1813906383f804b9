/*
 * Runs LINE login through the caller's activity result registry and hands the outcome to a
 * callback as an AgentLoginData, or shows a toast on cancel or failure. auth registers a launcher
 * once under the fixed key TAG and launches it. The SignInResult contract turns that launch into a
 * LINE login intent that asks for the profile scope. onLineIntent unregisters the launcher before
 * it reads the result, so the next auth call registers again against whatever activity it gets.
 * logOut runs on its own on an IO executor. getInstance returns one shared instance.
 */
package com.pelrovia.tukhaidang.sdk.extra.third_auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.arch.core.executor.ArchTaskExecutor
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.Scope
import com.linecorp.linesdk.api.LineApiClient
import com.linecorp.linesdk.api.LineApiClientBuilder
import com.linecorp.linesdk.auth.LineAuthenticationParams
import com.linecorp.linesdk.auth.LineLoginApi
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.core.practical.AppInfo
import com.pelrovia.tukhaidang.sdk.core.practical.ToastView
import com.pelrovia.tukhaidang.sdk.core.practical.otherlogin.AgentLoginData
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

class LineSdkManager private constructor() {

    /**
     * Holds a value only between auth and the result callback, which clears it through unRegister.
     */
    private var mLineSignInSignInResult: ActivityResultLauncher<String>? = null

    private fun unRegister() {
        mLineSignInSignInResult?.unregister()
        mLineSignInSignInResult = null
    }

    fun auth(mContext: Context, result: (AgentLoginData) -> Unit) {
        // The context must be an AppCompatActivity, or this cast throws ClassCastException.
        val context = mContext as AppCompatActivity
        // If a launcher from an earlier auth is still waiting, it is reused, and its callback
        // keeps the result lambda captured by that earlier call.
        if (mLineSignInSignInResult == null) {
            mLineSignInSignInResult =
                context.activityResultRegistry.register(TAG, SignInResult()) {
                    onLineIntent(it, result)
                }
        }
        // The input TAG is the value createIntent checks before it builds the LINE login intent.
        mLineSignInSignInResult?.launch(TAG)
    }

    fun logOut() {
        // logout is a blocking API call, so it runs off the main thread; any exception, including
        // a failed requireNotNull, is only printed.
        ArchTaskExecutor.getIOThreadExecutor().execute {
            try {
                val lineChannelId: String = AppInfo.lineAppId(TuhDangScrip.getContext())
                val lineApiClient: LineApiClient =
                    LineApiClientBuilder(TuhDangScrip.getContext(), lineChannelId).build()
                val result = lineApiClient.logout()
                requireNotNull(result)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private inner class SignInResult : ActivityResultContract<String, Intent?>() {
        override fun createIntent(context: Context, input: String): Intent {
            // Any input other than TAG yields an empty Intent.
            return if (input == TAG) {
                val authenticationParams: LineAuthenticationParams =
                    LineAuthenticationParams.Builder()
                        .scopes(listOf<Scope>(Scope.PROFILE))
                        .build()
                val lineChannelId = AppInfo.lineAppId(TuhDangScrip.getContext())
                return LineLoginApi.getLoginIntent(context, lineChannelId, authenticationParams)
            } else {
                Intent()
            }
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
            // Any result code other than RESULT_OK gives an empty Intent in place of the returned
            // data.
            if (resultCode != Activity.RESULT_OK) {
                return Intent()
            }
            return intent
        }
    }

    private fun onLineIntent(intent: Intent?, resultCallBack: (AgentLoginData) -> Unit) {
        // Unregistering first frees the key TAG on every outcome: success, cancel or failure.
        unRegister()
        val loginResult = LineLoginApi.getLoginResultFromIntent(intent)
        when (loginResult.responseCode) {
            LineApiResponseCode.SUCCESS -> {
                // A SUCCESS code without a profile is still reported to the user as a failure, and
                // the callback is not called.
                if (loginResult.lineProfile != null) {
                    // A null id or name becomes an empty string, and the third field is always
                    // empty.
                    val userId = loginResult.lineProfile?.userId ?: ""
                    val name = loginResult.lineProfile?.displayName ?: ""
                    resultCallBack(
                        AgentLoginData(
                            "line",
                            userId,
                            "",
                            name
                        )
                    )
                } else {
                    ToastView.toastInfo(
                        TuhDangScrip.getContext(),
                        TuhDangScrip.getContext().getString(R.string.tuh_dang_login_auth_failure)
                    )
                }
            }
            LineApiResponseCode.CANCEL -> {
                ToastView.toastInfo(
                    TuhDangScrip.getContext(),
                    TuhDangScrip.getContext().getString(R.string.tuh_dang_login_auth_cancle)
                )
            }
            else -> {
                ToastView.toastInfo(
                    TuhDangScrip.getContext(),
                    TuhDangScrip.getContext().getString(R.string.tuh_dang_login_auth_failure)
                )
            }
        }
    }

    companion object {
        private const val TAG = "LineSdkManager"

        private var mInstance: LineSdkManager? = null
        /**
         * Check-then-create with no synchronization; the first call builds the instance and later
         * calls reuse it.
         */
        fun getInstance(): LineSdkManager {
            if (mInstance != null) {
                return mInstance!!
            }
            mInstance = LineSdkManager()
            return mInstance!!
        }
    }
}
