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
        retrofitAsOnAPhone();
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

    /**
     * On a phone, Retrofit (under pubnub-gson) hands every PNCallback to the main thread. It picks
     * its platform once per sandbox, when first loaded, by java.vm.name: load it here as a phone would.
     */
    private static void retrofitAsOnAPhone() throws ClassNotFoundException {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, StandIns.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
