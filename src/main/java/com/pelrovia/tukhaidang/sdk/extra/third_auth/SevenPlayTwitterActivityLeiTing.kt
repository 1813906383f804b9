/*
 * Hosts Twitter authorization on screen. On creation it asks the shared SevenPlayTwitterManager to
 * authorize, passing itself as both the activity and the page callback. It forwards activity
 * results back to the manager and finishes when the manager calls close.
 */
package com.pelrovia.tukhaidang.sdk.extra.third_auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.core.practical.ToastView
import com.pelrovia.tukhaidang.sdk.core.theory.ui.activity.TheoryActivity

class SevenPlayTwitterActivityLeiTing : TheoryActivity(),
    SevenPlayTwitterManager.AuthTwitterPageCallback {
    override fun isBaseOnWidth() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tuh_dang_chanel_seven_play_twitter_activity)
        SevenPlayTwitterManager.getInstance().authTwitter(this, this)
    }

    /**
     * A null message closes the page silently, while an empty string still shows a toast.
     */
    override fun close(message: String?) {
        if (message != null) {
            ToastView.toastInfo(this, message)
        }
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding lets the Twitter auth client finish, and only then does success or failure
        // reach the manager's callback.
        SevenPlayTwitterManager.getInstance().onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        fun entry(activity: Activity) {
            activity.startActivity(
                Intent(
                    activity,
                    SevenPlayTwitterActivityLeiTing::class.java
                )
            )
        }
    }
}
