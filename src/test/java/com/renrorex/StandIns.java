package com.renrorex;

import java.net.BindException;

/**
 * Starts the backend and PubNub stand-ins once, on the ports the app's settings name. A test
 * sandbox that finds them already listening (started by another sandbox) uses those.
 */
public final class StandIns {

    private StandIns() {
    }

    public static synchronized void start() throws Exception {
        try {
            localserver.BackendServer.start(localserver.Main.BACKEND_PORT);
        } catch (BindException alreadyRunning) {
            // started by an earlier sandbox of this run
        }
        try {
            localserver.PubNubServer.start(localserver.Main.PUBNUB_PORT, 1000);
        } catch (BindException alreadyRunning) {
            // started by an earlier sandbox of this run
        }
    }
}
