// Stand-in for com.twitter.sdk.android.core (Twitter Kit): the active session.
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    /**
     * Held in memory only, while Twitter Kit persists sessions.
     */
    private T activeSession;

    public synchronized void setActiveSession(T session) {
        activeSession = session;
    }

    public synchronized void clearActiveSession() {
        if (activeSession != null) {
            Twitter.log("session cleared");
        }
        activeSession = null;
    }
}
