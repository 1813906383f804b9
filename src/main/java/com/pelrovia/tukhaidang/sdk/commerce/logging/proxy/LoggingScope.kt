/*
 * Runs the user login lifecycle from one shared object, with the saved login state kept in
 * TuhDangSaver and read through isLogOut. onLogin either reports the current user at once or
 * stores a listener and opens the login screen. onLogInCallBack later delivers the result to that
 * stored listener, and endLogin drops it, so the listener only hears results between those two
 * calls. userClear signs out of the third-party SDK matching the saved login type, clears the
 * saved login, and may then notify userLoginExit.
 */
package com.pelrovia.tukhaidang.sdk.commerce.logging.proxy

import android.app.Activity
import android.content.Context
import androidx.annotation.Keep
import com.blankj.utilcode.util.GsonUtils
import com.pelrovia.tukhaidang.sdk.commerce.giving.GivingActivity
import com.pelrovia.tukhaidang.sdk.commerce.logging.LoggingActivity
import com.pelrovia.tukhaidang.sdk.core.universal_model.LoggingModel
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangSaver
import com.pelrovia.tukhaidang.sdk.extra.third_auth.FaceBookSdkManager
import com.pelrovia.tukhaidang.sdk.extra.third_auth.GoogleSdkManager
import com.pelrovia.tukhaidang.sdk.extra.third_auth.LineSdkManager
import com.pelrovia.tukhaidang.sdk.extra.third_auth.SevenPlayTwitterManager
import com.pelrovia.tukhaidang.sdk.extra.third_auth.tiktok.TiktokManager
import com.pelrovia.tukhaidang.sdk.flyer.cracker.WindowBabysitters
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip
import com.pelrovia.tukhaidang.sdk.practical.HttpImpl

class LoggingScope private constructor() {

    @Keep
    companion object {
        private var mInstance: LoggingScope? = null
        /**
         * Creates the instance on the first call, and every later call returns that same object.
         */
        fun getInstance(): LoggingScope {
            if (mInstance != null) return mInstance!!

            mInstance =  LoggingScope()
            return mInstance!!
        }

    }

    @Keep
    var userLoginExit: LoggingExit? = null

    @Keep
    var mLoginType: String = ""
    /**
     * Set only by onLogin while logged out and reset to null by endLogin; userLoginCallback reads
     * it.
     */
    private var mLoggingListener: LoggingListener? = null

    @get:Keep
    private val userLoginCallback
        get() = this.mLoggingListener

    @Keep
    fun endLogin() {
        mLoginType = ""
        // If the flow ends with no login, the waiting listener gets an empty string; the listener
        // is then dropped either way, so a later onLogInCallBack cannot reach it.
        if (isLogOut) {
            mLoggingListener?.onLoginResult("")
        }
        this.mLoggingListener = null
    }

    @Keep
    fun enterServiceCenter(mActivity: Activity) {
        // A logged-out user is sent to the login screen with no listener instead of the service
        // center.
        if (isLogOut) {
            onLogin(mActivity, null)
            return
        }
        GivingActivity.entryService(mActivity)
    }

    @Keep
    fun enterUserCenter(mActivity: Activity) {
        if (isLogOut) {
            onLogin(mActivity, null)
            return
        }
        GivingActivity.entryUserCenter(mActivity)
    }

    @get:Keep
    val isLogOut
        get() = TuhDangSaver.isLoginOut()

    @Keep
    fun loginUserInfo(): LoggingModel?{
        return TuhDangSaver.getLogInUser()
    }

    @Keep
    fun loginUserInfoStr(): String {
        // Gives an empty string when logged out; otherwise it gives the saved user serialized to
        // JSON.
        return if(isLogOut) "" else GsonUtils.toJson(TuhDangSaver.getLogInUser())
    }

    @Keep
    fun onExitLogin(mActivity: Activity){
        // Passes withCall = false, so userLoginExit.onLoginExit is skipped.
        userClear(mActivity, false)
    }

    @Keep
    fun onLogInCallBack(userInfoStr: String){
        // A non-empty result sets the token-refresh flag on the configurator, while an empty
        // string skips this but is still passed to the listener.
        if (userInfoStr.isNotEmpty()){
            TuhDangScrip.getConfigurator()
                .withReFreshTokenOver(true)
        }
        if (userLoginCallback != null) {
            // The hint flag is raised only when a listener is waiting.
            WindowBabysitters.getInstance().mHintUserInfo = true
            userLoginCallback?.onLoginResult(userInfoStr)
        }
    }

    @Keep
    fun onLogin(mActivity: Context, mLoggingListener: LoggingListener?) {
        // When already logged in, the new listener gets the current user's JSON straight away, no
        // screen opens and no listener is stored.
        if (!isLogOut) {
            mLoggingListener?.onLoginResult(loginUserInfoStr())
            return
        }
        this.mLoggingListener = mLoggingListener
        // The emulator check result is not used; the login page always opens
        HttpImpl.getInstance().isEmulator
        LoggingActivity.entry(mActivity)
    }

    @Keep
    fun userClear(mActivity: Activity?, withCall: Boolean = true) {
        WindowBabysitters.getInstance().onDestroy(mActivity)
        // Chooses which third-party SDK to sign out of from the current login type; a null or
        // unlisted type signs out of none, and Google falls back to TuhDangScrip.getContext() when
        // no Activity is given.
        when (TuhDangScrip.userEvent().loginUserInfo()?.mLogInType) {
            "TikTok" -> deleteTiktok()
            "google" -> deleteGoogle(if (mActivity == null) TuhDangScrip.getContext() else mActivity)
            "twitter" -> deleteFacebookTwitter()
            "line" -> deleteLINE()
            "facebook" -> deleteFacebook()
            else -> {}
        }
        TuhDangSaver.exitLogin()
        // userLoginExit is told only after the saved login is cleared, and only when withCall is
        // true, which is the default.
        if (withCall) userLoginExit?.onLoginExit()
    }


    private fun deleteTiktok() {
        TiktokManager.getInstance().logOut()
    }

    private fun deleteGoogle(context: Context) {
        GoogleSdkManager.getInstance().logOut(context)
    }

    private fun deleteFacebookTwitter() {
        SevenPlayTwitterManager.getInstance().logOut()
    }

    private fun deleteLINE() {
        LineSdkManager.getInstance().logOut()
    }

    private fun deleteFacebook() {
        FaceBookSdkManager.getInstance().logout()
    }

    @Keep
    fun getUuid(): String = TuhDangSaver.getUuid()
}
