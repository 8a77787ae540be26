package com.renrorex.activities;

import static com.renrorex.StandIns.post;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNStatusCategory;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.renrorex.R;
import com.renrorex.StandIns;
import com.renrorex.Utils.CommonUtils;
import com.renrorex.Utils.DateConversion;
import com.renrorex.database.GroupDataOperation;

import localserver.BackendServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * A group made on the backend stand-in (first name the admin), this device's membership in it stored
 * the way sign-up and join store it, and plain PubNub clients playing the other side.
 */
final class PrivateChatFixture {

    final String grId, grCode, grName;
    /** The group's creation time, local, as stored on this device. */
    String createdAt;
    final Map<String, String> ids = new LinkedHashMap<>();
    private final List<PubNub> clients = new CopyOnWriteArrayList<>();

    PrivateChatFixture(String... names) throws Exception {
        StandIns.phone();
        // As on a phone, the message sound plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        JSONObject group = post("new_create_group.php", new JSONObject()
                .put("gr_name", CommonUtils.encodeString(StandIns.unique("Trip")))
                .put("gr_url", "").put("gr_description", "")).getJSONObject("group");
        grId = group.getString("gr_id");
        grCode = group.getString("gr_code");
        grName = CommonUtils.decodeString(group.getString("gr_name"));
        createdAt = DateConversion.convertUTCToLocalTime(group.getString("gr_created_at"),
                "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
        for (int i = 0; i < names.length; i++) {
            ids.put(names[i], post("new_sign_up1.php", new JSONObject().put("gr_id", grId)
                    .put("gu_name", names[i]).put("gu_device_id", "d" + i).put("gu_admin", i == 0 ? "1" : "0"))
                    .getJSONObject("user").getString("gu_id"));
        }
    }

    /** This device is member me: the local rows sign-up and join leave behind. */
    PrivateChatFixture as(String me, int logout) {
        GroupDataOperation db = new GroupDataOperation();
        boolean admin = me.equals(ids.keySet().iterator().next());
        db.insertGroup(Long.parseLong(grId), grName, "", "", Long.parseLong(grCode), createdAt, "no_image",
                admin ? 1 : 0, 0, 0, 0);
        db.insertUsers(Long.parseLong(ids.get(me)), Long.parseLong(grId), Long.parseLong(ids.values().iterator().next()),
                me, "no_image", "d", createdAt, admin ? 1 : 0, logout);
        for (Map.Entry<String, String> m : ids.entrySet()) {
            db.updateuserPhotoinGroup(grId, m.getValue(), m.getKey(),
                    RuntimeEnvironment.getApplication().getString(R.string.server_url) + "images/" + m.getKey() + ".png");
        }
        return this;
    }

    GroupChatActivitySupriya openGroupChat() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupChatActivitySupriya.class)
                .putExtra("title", "home").putExtra("gr_name", grName).putExtra("gr_code", grCode)
                .putExtra("gr_id", grId).putExtra("gr_created_at", createdAt);
        return StandIns.open(GroupChatActivitySupriya.class, intent);
    }

    /** A private chat opened as the group chat (usertoadmin) or the admin's list row (PriList, with member) opens it. */
    PrivateChatActivity openPrivateChat(String event, String member) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateChatActivity.class)
                .putExtra("event", event).putExtra("gr_id", grId).putExtra("logout_status", "0")
                .putExtra("isGroupExpired", false);
        if (member != null) {
            intent.putExtra("gr_code", grCode).putExtra("gr_name", grName).putExtra("user_name", member)
                    .putExtra("user_name_noti", ids.keySet().iterator().next()).putExtra("gu_id", ids.values().iterator().next())
                    .putExtra("gr_gu_id", ids.get(member));
        }
        return StandIns.open(PrivateChatActivity.class, intent);
    }

    /** The pushes endpoint asked the backend stand-in to send to member name. */
    List<Map<String, String>> pushes(String endpoint, String name) {
        List<Map<String, String>> found = new ArrayList<>();
        for (BackendServer.Notification n : BackendServer.notifications()) {
            if (n.endpoint.equals(endpoint) && n.recipient.equals(ids.get(name))) {
                found.add(n.payload);
            }
        }
        return found;
    }

    /** Types text into a chat screen's input and taps send. */
    static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.editText)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
    }

    /** Whether a shown TextView under view holds text. */
    static boolean shows(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The row of a list that shows text. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The private channel of a member, as both sides name it. */
    String privateChannel(String member) {
        return grCode + grName + member;
    }

    /** Its typing channel, as both sides name it. */
    String typingChannel(String member) {
        return grCode + CommonUtils.encodeString(grName) + member + "type";
    }

    /** A plain client subscribed to channel; each message it receives is added to received. */
    PubNub client(String uuid, String channel, final List<JsonObject> received) throws InterruptedException {
        final CountDownLatch connected = new CountDownLatch(1);
        PNConfiguration config = new PNConfiguration();
        config.setPublishKey("YOUR_PUBNUB_PUBLISH_KEY");
        config.setSubscribeKey("YOUR_PUBNUB_SUBSCRIBE_KEY");
        config.setUuid(uuid);
        config.setOrigin(RuntimeEnvironment.getApplication().getString(R.string.pubnub_origin));
        config.setSecure(false);
        PubNub pubnub = new PubNub(config);
        pubnub.addListener(new SubscribeCallback() {
            public void status(PubNub p, PNStatus status) {
                if (status.getCategory() == PNStatusCategory.PNConnectedCategory) {
                    connected.countDown();
                }
            }

            public void message(PubNub p, PNMessageResult message) {
                received.add(new JsonParser().parse(message.getMessage().toString()).getAsJsonObject());
            }

            public void presence(PubNub p, PNPresenceEventResult presence) {
            }
        });
        pubnub.subscribe().channels(Arrays.asList(channel)).execute();
        clients.add(pubnub);
        connected.await(10, TimeUnit.SECONDS);
        return pubnub;
    }

    /** A message as the app publishes it (objects/MessageModel). */
    static JsonObject message(String text, String name, long time, int type, String id, String grId) {
        JsonObject m = new JsonObject();
        m.addProperty("text", text);
        m.addProperty("name", name);
        m.addProperty("time", time);
        m.addProperty("isOfflineData", false);
        m.addProperty("type", type);
        m.addProperty("uniqueMessageId", id);
        m.addProperty("isDeleted", false);
        m.addProperty("grId", grId);
        return m;
    }

    void close() {
        StandIns.closeScreens();
        for (PubNub pubnub : clients) {
            pubnub.unsubscribeAll();
            pubnub.destroy();
        }
    }

    /**
     * Runs the main looper, its clock kept with real time, until condition holds (network replies and
     * AsyncTasks arrive on their own threads).
     */
    static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
        }
        fail("timed out waiting for " + what);
    }
}
