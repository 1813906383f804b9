// Stand-in for com.twitter.sdk.android.core (Twitter Kit): a failed call.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
