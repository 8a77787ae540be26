// Stand-in for Twitter Kit's com.twitter.sdk.android.core.SessionManager (Twitter Kit is not served by any
// registry). The session is kept in memory for the life of the process.
package com.twitter.sdk.android.core;

public class SessionManager<T> {

    private volatile T activeSession;

    public T getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(T session) {
        activeSession = session;
    }
}
