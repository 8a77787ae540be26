package com.renrorex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Starts the backend and PubNub stand-ins once, on the ports the app's settings name. A test
 * sandbox that finds them already listening (started by another sandbox) uses those. Also the
 * steps the tests share: the phone's set-up, calls to the backend, waits and screen changes.
 */
public final class StandIns {

    public static final String BACKEND = "http://127.0.0.1:" + localserver.Main.BACKEND_PORT + "/";

    private static final List<ActivityController<?>> opened = new ArrayList<>();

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
     * The stand-ins running, and the user has granted these permissions. Robolectric does not create
     * the manifest's providers: Picasso's gives Picasso.get() its context.
     */
    public static void phone(String... granted) throws Exception {
        start();
        opened.clear(); // screens of an earlier test, which went with its environment
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // As in a new app process, FileProvider has not yet cached an earlier test's folders.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        android.os.StrictMode.class.getMethod("enableDeathOnFileUriExposure").invoke(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
    }

    /** A JSON call to the backend stand-in, as another device would make it; returns its reply. */
    public static JSONObject post(String endpoint, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BACKEND + endpoint).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(read(c.getInputStream()), StandardCharsets.UTF_8));
    }

    /** The same with the fields given as name, value, name, value... */
    public static JSONObject post(String endpoint, Object... fields) throws Exception {
        JSONObject body = new JSONObject();
        for (int i = 0; i < fields.length; i += 2) {
            body.put((String) fields[i], fields[i + 1]);
        }
        return post(endpoint, body);
    }

    /** All of in, which it closes. */
    public static byte[] read(InputStream in) throws IOException {
        try (InputStream from = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = from.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            return bytes.toByteArray();
        }
    }

    /** A PubNub client whose relay refuses every connection, so each call ends in an error status. */
    public static PubNub unreachablePubNub(String subscribeKey, String publishKey) {
        PNConfiguration unreachable = new PNConfiguration();
        unreachable.setSubscribeKey(subscribeKey);
        unreachable.setPublishKey(publishKey);
        unreachable.setOrigin("127.0.0.1:1");
        unreachable.setSecure(false);
        return new PubNub(unreachable);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper (moving its clock on by clockMillis a round; 0: only what is due) until done
     * holds (asked once a round), for at most rounds rounds, sleeping sleepMillis in each: background
     * tasks and the stand-ins answer on other threads meanwhile.
     */
    public static void poll(int rounds, long sleepMillis, long clockMillis, Callable<Boolean> done) throws Exception {
        for (int i = 0; !done.call(); i++) {
            if (i == rounds) {
                throw new AssertionError("timed out");
            }
            if (clockMillis == 0) {
                idle();
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(clockMillis, TimeUnit.MILLISECONDS);
            }
            Thread.sleep(sleepMillis);
        }
    }

    /** The wait most tests use: 200 rounds of 50 ms. */
    public static void waitUntil(Callable<Boolean> done) throws Exception {
        poll(200, 50, 0, done);
    }

    /** Opens the screen intent starts, as the system would. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Closes the screens this test opened, as the user leaving them would, so their PubNub clients stop. */
    public static void closeScreens() {
        for (ActivityController<?> screen : opened) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        opened.clear();
    }

    /** Opens the screen from started last, which must be a screen. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    /** A group name no other test uses (the stand-in refuses a taken name); no digit 0, which the name field cuts. */
    public static String unique(String name) {
        return name + " " + Long.toString(System.nanoTime() % 100000000L, 36).replace('0', 'z');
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
