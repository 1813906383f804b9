/*
 * Hosts a Facebook login on a short-lived screen. onCreate reads the "event" extra, registers a
 * callback on the shared FaceBookSdkManager, then starts login once. The login result arrives in
 * onActivityResult and is handed to the manager's callbackManager, which fires the registered
 * callback. On success, AgentLoginData is packed as a Serializable extra under "accessToken" and
 * returned with RESULT_OK; on error or cancel, a toast is shown and the screen finishes without a
 * result. FaceBookSdkManager.resultRegister opens this screen through userAuth and reads that
 * extra back.
 */
package com.pelrovia.tukhaidang.sdk.extra.third_auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.facebook.login.LoginManager
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.core.practical.ToastView
import com.pelrovia.tukhaidang.sdk.core.practical.otherlogin.AgentLoginData
import com.pelrovia.tukhaidang.sdk.core.theory.ui.activity.TheoryActivity
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip

import java.io.Serializable

class FaceBookLogInDelegateActivityLeiTing : TheoryActivity() {

    companion object {

        private const val TAG = "FaceBookLogIn"

        /**
         * Event value sent by userAuth; FaceBookSdkManager's contract compares its input against
         * it to pick this screen.
         */
        const val user_auth = "user_auth"

        /**
         * Extra key for the result; FaceBookSdkManager.onResult reads the same key, so the two
         * must change together.
         */
        const val paramResKey = "accessToken"

        fun userAuth(context: Context) = Intent(context, FaceBookLogInDelegateActivityLeiTing::class.java).apply {
            putExtra("event", user_auth)
        }
    }

    /**
     * Together with the savedInstanceState check, this keeps a recreated screen, such as after
     * rotation, from opening a second login dialog while the first result is pending.
     */
    private var hasLoggedIn: Boolean = false

    private var event: String = ""

    private fun onFacebookLogIn() {
        FaceBookSdkManager.getInstance().login(this)
    }

    private fun registerFacebookLogIn() {
        FaceBookSdkManager.getInstance().registerCallback(object : JsFacebookLoginCallBack {

            override fun onSuccess(loginData: AgentLoginData) {
                loginData.apply {
                    // Copies the launching event into the result so the receiver can tell which
                    // request produced it.
                    mEvent = event
                }
                onSuccessData(loginData)
            }

            override fun onError(message: String?) {
                ToastView.toastInfo(
                    TuhDangScrip.getContext(), TuhDangScrip.getContext().getString(
                        R.string.tuh_dang_login_auth_failure
                    ) + ":" + (message ?: "")
                )
                finish()
            }

            override fun onCancel() {
                ToastView.toastInfo(
                    TuhDangScrip.getContext(),
                    TuhDangScrip.getContext().getString(R.string.tuh_dang_login_auth_cancle)
                )
                finish()
            }

        })
    }

    private fun onSuccessData(loginData: AgentLoginData) {
        val result = Intent().apply {
            // The cast needs AgentLoginData to be Serializable at run time, or it throws
            // ClassCastException here.
            putExtra(paramResKey, loginData as Serializable)
        }
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate: ")
        setContentView(R.layout.tuh_dang_chanel_face_book_log_in_delegate)
        event = (intent.getStringExtra("event")) ?: ""
        // The callback is registered before login starts so the result delivered to
        // onActivityResult finds a listener.
        registerFacebookLogIn()
        if (savedInstanceState == null && !hasLoggedIn) {
            hasLoggedIn = true
            onFacebookLogIn()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this forwarding the Facebook callback never fires and the screen stays open.
        FaceBookSdkManager.getInstance().callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy: ")
        FaceBookSdkManager.getInstance().callbackManager.onActivityResult(0, 0, null)
        // The shared callbackManager lets go of this screen's callback
        LoginManager.getInstance().unregisterCallback(FaceBookSdkManager.getInstance().callbackManager)
    }

}
