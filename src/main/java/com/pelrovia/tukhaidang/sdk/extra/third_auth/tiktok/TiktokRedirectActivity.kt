package com.pelrovia.tukhaidang.sdk.extra.third_auth.tiktok

import android.app.Activity
import android.os.Bundle

/**
 * Receives TikTok's redirect (the TiktokRedirectUri meta-data) and hands it to TiktokManager.
 */
class TiktokRedirectActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.data?.let { TiktokManager.getInstance().onRedirect(it) }
        finish()
    }
}
