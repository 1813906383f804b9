// Stand-in for com.twitter.sdk.android.core (Twitter Kit): the kit's set-up.
package com.twitter.sdk.android.core;

import android.content.Context;
import android.util.Log;

public class TwitterConfig {
    final Logger logger;
    final TwitterAuthConfig authConfig;
    final boolean debug;

    private TwitterConfig(Builder b) {
        logger = b.logger != null ? b.logger : new DefaultLogger(Log.INFO);
        authConfig = b.authConfig;
        debug = b.debug;
    }

    public static class Builder {
        private Logger logger;
        private TwitterAuthConfig authConfig;
        private boolean debug;

        // The stand-in keeps nothing on the device, so it has no use for the context.
        public Builder(Context context) {
        }

        public Builder logger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            this.authConfig = authConfig;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(this);
        }
    }
}
