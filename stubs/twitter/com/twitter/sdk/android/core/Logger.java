// Stand-in for com.twitter.sdk.android.core (Twitter Kit): where the kit writes its log.
package com.twitter.sdk.android.core;

public interface Logger {
    void log(int priority, String tag, String msg);
}
