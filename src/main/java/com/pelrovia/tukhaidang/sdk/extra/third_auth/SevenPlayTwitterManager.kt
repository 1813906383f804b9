/*
 * Wraps the Twitter SDK for login and logout. twitterInit sets up the SDK with a key and secret
 * read from string resources. logIn stores the caller's callback and opens
 * SevenPlayTwitterActivityLeiTing, whose onCreate calls authTwitter. That activity forwards
 * onActivityResult here, so the auth client can report success or failure. Success sends an
 * AgentLoginData to the stored callback, clears it and closes the page; failure cancels
 * authorization and closes the page with the error message.
 */
package com.pelrovia.tukhaidang.sdk.extra.third_auth

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.core.practical.otherlogin.AgentLoginData
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient

class SevenPlayTwitterManager {

    /**
     * Created on first use and then kept, so the same client both authorizes and receives
     * onActivityResult.
     */
    private val mTwitterAuthClient: TwitterAuthClient by lazy {
        TwitterAuthClient()
    }
    /**
     * Set by logIn and cleared only after a success; a failure leaves it in place.
     */
    private var mAuthTwitterCallback: AuthTwitterCallback? = null

    private fun twitterKey(): String {
        return TuhDangScrip.getContext().getString(R.string.tuh_dang_twitter_consumer_key)
    }

    private fun twitterSecret(): String {
        return TuhDangScrip.getContext().getString(R.string.tuh_dang_twitter_consumer_secret)
    }

    fun twitterInit() {
        val authConfig: TwitterAuthConfig = TwitterAuthConfig(twitterKey(), twitterSecret())
        val config: TwitterConfig = TwitterConfig.Builder(TuhDangScrip.getContext())
            .logger(DefaultLogger(Log.DEBUG))
            .twitterAuthConfig(authConfig)//Pass auth configuration
            .debug(true)//Enable debug mode
            .build()

        Twitter.initialize(config)


    }


    fun logIn(activity: Activity, mAuthTwitterCallback: AuthTwitterCallback?) {
        // Stored before the activity starts, because authTwitter runs in that activity's onCreate
        // and reads this field on success.
        this.mAuthTwitterCallback = mAuthTwitterCallback
        SevenPlayTwitterActivityLeiTing.entry(activity)
    }

    fun authTwitter(activity: Activity, pageCallback: AuthTwitterPageCallback?) {
        mTwitterAuthClient.authorize(activity, object : Callback<TwitterSession>() {
            override fun success(result: Result<TwitterSession>?) {
                val userName: String = result?.data?.userName ?: ""
                // If result or data is null, toString on the null Long gives the text "null", not
                // an empty string.
                val userId: String = (result?.data?.userId).toString()
                val id: Long? = result?.data?.id
                Log.i("userName", userName)
                Log.i("userId", userId)
                mAuthTwitterCallback?.success(
                    AgentLoginData(
                        "twitter",
                        userId,
                        "",
                        userName
                    )
                )
                // Cleared so that a later authorization without logIn cannot reach an old caller.
                mAuthTwitterCallback = null
                pageCallback?.close(null)
            }

            override fun failure(exception: TwitterException?) {
                mTwitterAuthClient.cancelAuthorize()
                Log.d(TAG, "failure: " + exception?.message)
                // A null exception message becomes an empty string, so the activity still shows a
                // toast.
                pageCallback?.close(exception?.message ?: "")
            }
        })
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mTwitterAuthClient.onActivityResult(requestCode, resultCode, data)
    }

    fun logOut() {
        // Cancels any pending authorization and clears the stored active session.
        mTwitterAuthClient.cancelAuthorize()
        TwitterCore.getInstance().sessionManager.clearActiveSession()
    }

    companion object {
        private const val TAG = "TwitterManager"
        private var mManager: SevenPlayTwitterManager? = null

        /**
         * Check-then-create with no synchronization; logIn and authTwitter must reach this same
         * instance for the stored callback to be used.
         */
        fun getInstance(): SevenPlayTwitterManager {
            if (mManager != null) {
                return mManager!!
            }
            mManager = SevenPlayTwitterManager()
            return mManager!!
        }
    }

    interface AuthTwitterCallback {
        fun success(mAgentLoginData: AgentLoginData)
    }

    /**
     * close(null) signals success; a non-null message signals failure and is shown to the user.
     */
    interface AuthTwitterPageCallback {
        fun close(message: String?)
    }
}
