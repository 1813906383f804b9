// Stand-in for com.twitter.sdk.android.core (Twitter Kit): the kit's entry point.
package com.twitter.sdk.android.core;

import android.util.Log;

public final class Twitter {
    static TwitterConfig config;

    private Twitter() {
    }

    public static void initialize(TwitterConfig config) {
        // Each call replaces the config, while Twitter Kit keeps the first one.
        Twitter.config = config;
        config.logger.log(Log.DEBUG, "Twitter", "initialized, debug=" + config.debug);
    }

    static TwitterConfig config() {
        if (config == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return config;
    }

    static void log(String msg) {
        config().logger.log(Log.DEBUG, "Twitter", msg);
    }
}
