package com.renrorex.services;

import static com.renrorex.StandIns.idle;
import static com.renrorex.StandIns.post;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.renrorex.R;
import com.renrorex.StandIns;
import com.renrorex.Utils.CommonUtils;
import com.renrorex.Utils.DateConversion;
import com.renrorex.activities.GroupChatActivitySupriya;
import com.renrorex.application.Application;
import com.renrorex.database.GroupDataOperation;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.BackendServer;

/**
 * A group made on the backend stand-in with its admin Ann and member Bob; this phone is one of
 * them, stored locally as onboarding stores it. The other one acts through the backend, and the
 * pushes the backend records for this phone are handed to the app's messaging service, as the push
 * host would.
 */
public final class PushKit {

    public final String grId, grCode, grName, createdAt, annId, bobId, me;
    private int delivered;

    /** me: "Ann" (admin) or "Bob" (member). */
    public PushKit(String me) throws Exception {
        StandIns.phone();
        // Home's list from an earlier test (a process of its own on a phone) is gone.
        com.renrorex.Fragments.GroupFragment.mGroupList = null;
        delivered = BackendServer.notifications().size();
        JSONObject group = post("new_create_group.php", new JSONObject()
                .put("gr_name", StandIns.unique("Walkers"))).getJSONObject("group");
        grId = group.getString("gr_id");
        grCode = group.getString("gr_code");
        grName = group.getString("gr_name");
        createdAt = DateConversion.convertUTCToLocalTime(group.getString("gr_created_at"),
                "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
        annId = signUp("Ann", "1");
        bobId = signUp("Bob", "0");
        this.me = me;
        boolean admin = me.equals("Ann");
        GroupDataOperation db = new GroupDataOperation();
        db.insertGroup(Long.parseLong(grId), grName, "", "", Long.parseLong(grCode), createdAt, "no_image",
                admin ? 1 : 0, 0, 0, 0);
        db.insertUsers(Long.parseLong(myId()), Long.parseLong(grId), Long.parseLong(annId), me, "no_image", "d",
                createdAt, admin ? 1 : 0, 0);
        Application.getInstance().getChatPreference().setIsUserLoggedIn(true);
    }

    private String signUp(String name, String admin) throws Exception {
        return post("new_sign_up1.php", new JSONObject().put("gr_id", grId).put("gu_name", name)
                .put("gu_admin", admin)).getJSONObject("user").getString("gu_id");
    }

    public String myId() {
        return me.equals("Ann") ? annId : bobId;
    }

    /** A multipart form of text fields, as the app's profile and group updates send. */
    public static void postForm(String endpoint, String... nameValues) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication()
                .getString(R.string.server_url) + endpoint).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=kit");
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < nameValues.length; i += 2) {
            body.append("--kit\r\nContent-Disposition: form-data; name=\"").append(nameValues[i])
                    .append("\"\r\n\r\n").append(nameValues[i + 1]).append("\r\n");
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.append("--kit--\r\n").toString().getBytes(StandardCharsets.UTF_8));
        }
        c.getInputStream().close();
    }

    /** The other member's group message, with the fields that member's chat screen sends. */
    public void otherSendsToGroup(String text) throws Exception {
        String other = me.equals("Ann") ? "Bob" : "Ann";
        post("send_notification1.php", new JSONObject().put("gr_id", grId).put("gr_code", grCode)
                .put("gr_name", grName).put("gr_created_at", createdAt).put("input", text)
                .put("user_name", CommonUtils.encodeString(other)).put("message_created_at", System.currentTimeMillis())
                .put("userlist", new org.json.JSONArray().put(new JSONObject().put("username", other)))
                .put("message_id", "m" + System.nanoTime()));
    }

    /** Hands this phone's new pushes to the messaging service; returns how many. */
    public int deliver() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        List<BackendServer.Notification> all = BackendServer.notifications();
        int n = 0;
        for (; delivered < all.size(); delivered++) {
            if (all.get(delivered).recipient.equals(myId())) {
                service.onMessageReceived(new RemoteMessage("backend", all.get(delivered).payload));
                n++;
            }
        }
        idle();
        return n;
    }

    /** The newest notification the app posted. */
    public static Notification lastNotification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    public static NotificationChannel channelOf(Notification notification) {
        return ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(notification.getChannelId());
    }

    /** The screens a tap on the notification starts, in order. */
    public static Intent[] tap(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntents();
    }

    public GroupChatActivitySupriya openGroupChat() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupChatActivitySupriya.class)
                .putExtra("title", "home").putExtra("gr_name", grName).putExtra("gr_code", grCode)
                .putExtra("gr_id", grId).putExtra("gr_created_at", createdAt);
        GroupChatActivitySupriya chat = Robolectric.buildActivity(GroupChatActivitySupriya.class, intent).setup().get();
        idle();
        return chat;
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = StandIns.open(screen, intent);
        idle();
        return activity;
    }

    /** Runs the main looper, with its clock, until done holds (network replies arrive meanwhile). */
    public static void waitFor(BooleanSupplier done) throws Exception {
        StandIns.poll(100, 50, 100, done::getAsBoolean);
    }
}
