// Stand-in for com.twitter.sdk.android.core.identity.TwitterAuthClient (Twitter Kit): sign-in, completed with a stand-in user made from the consumer key.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    private final TwitterCore core = TwitterCore.getInstance();
    private Callback<TwitterSession> pending;

    /**
     * Signs in without another screen: on the main thread the callback gets a session for the
     * stand-in user of this app's consumer key, which becomes the active session.
     */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (pending != null) {
            callback.failure(new TwitterException("Authorize already in progress"));
            return;
        }
        pending = callback;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (pending != callback) {
                return; // cancelled meanwhile
            }
            pending = null;
            String key = core.getAuthConfig().getConsumerKey();
            long userId = (key.hashCode() & 0x7fffffffL) + 1;
            TwitterSession session = new TwitterSession(userId, "twitter_" + userId);
            core.getSessionManager().setActiveSession(session);
            callback.success(new Result<>(session));
        });
    }

    /** Drops a pending sign-in: its callback hears nothing. */
    public void cancelAuthorize() {
        pending = null;
    }

    /** authorize() opens no other screen here, so no result comes back through the host. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
