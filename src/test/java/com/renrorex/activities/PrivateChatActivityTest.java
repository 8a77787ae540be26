/*
 * Tests the private chat between a member and the group admin. The member opens it from the group
 * chat's private-chat button, or either side opens it directly through the fixture. The admin is
 * often played by a plain PubNub client on the member's private channel that appends every
 * received message to atAdmin. Tests then wait on that list, on the fixture's recorded pushes, on
 * rows in the chat list or on the local ChatDataOperation store. Some tests put rows into the
 * local store or publish history before the screen opens, because the screen reads both when it
 * loads and on a connectivity broadcast.
 */
package com.renrorex.activities;

import static com.renrorex.activities.PrivateChatFixture.message;
import static com.renrorex.StandIns.next;
import static com.renrorex.activities.PrivateChatFixture.row;
import static com.renrorex.activities.PrivateChatFixture.send;
import static com.renrorex.activities.PrivateChatFixture.shows;
import static com.renrorex.activities.PrivateChatFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.pubnub.api.PubNub;
import com.renrorex.R;
import com.renrorex.StandIns;
import com.renrorex.Utils.AndroidMultiPartEntity;
import com.renrorex.base.BaseActivity;
import com.renrorex.database.ChatDataOperation;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The tall window lets the chat list lay out more rows at once, so the text checks see them
 * without scrolling.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class PrivateChatActivityTest {

    /**
     * Built by openAsMember unless the test has already made its own, for example to change
     * createdAt or to store rows first.
     */
    private PrivateChatFixture fixture;
    /** What the admin, a plain client on Bob's private channel, receives. */
    private final List<JsonObject> atAdmin = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        if (fixture != null) {
            fixture.close();
        }
    }

    /** Bob, a member, taps the group chat's private-chat button. */
    private PrivateChatActivity openAsMember(int logout) throws Exception {
        // Keeps a fixture prepared earlier in the test; otherwise it builds one with an admin and
        // one member.
        if (fixture == null) {
            fixture = new PrivateChatFixture("Ada", "Bob");
        }
        GroupChatActivitySupriya group = fixture.as("Bob", logout).openGroupChat();
        group.findViewById(R.id.flt_private_chat).performClick();
        return next(group, PrivateChatActivity.class);
    }

    private PubNub admin() throws Exception {
        // Subscribes a client to the member's private channel. Every message it receives goes into
        // atAdmin, a copy-on-write list read by the waiting checks.
        return fixture.client(fixture.grId, fixture.privateChannel("Bob"), atAdmin);
    }

    @Test
    public void memberWritesToAdminAndSeesTypingAndReply() throws Exception {
        final PrivateChatActivity chat = openAsMember(0);
        final View list = chat.findViewById(R.id.rv_chatting_msg);
        PubNub admin = admin();
        // A logged-in member of an unexpired group sees the input bar.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.rel_bottom).getVisibility());

        send(chat, "hello admin");
        waitUntil("the admin to receive it", () -> !atAdmin.isEmpty());
        assertEquals("Bob", atAdmin.get(0).get("name").getAsString());
        assertEquals("hello admin", atAdmin.get(0).get("text").getAsString());
        // Sending should also request a push through noti_pri_chat2.php addressed to the admin,
        // with the text as its message.
        waitUntil("a push to the admin", () -> !fixture.pushes("noti_pri_chat2.php", "Ada").isEmpty());
        assertEquals("hello admin", fixture.pushes("noti_pri_chat2.php", "Ada").get(0).get("message"));

        JsonObject typing = new JsonObject();
        typing.addProperty("username", "Ada");
        typing.addProperty("isOnline", "true");
        // A typing signal is published on the separate typing channel, with the sender's name and
        // isOnline as the string "true".
        admin.publish().channel(fixture.typingChannel("Bob")).message(typing).sync();
        waitUntil("the typing line", () -> shows(chat.getTypingView(), "Ada is typing...."));

        admin.publish().channel(fixture.privateChannel("Bob")).shouldStore(true)
                .message(message("hi Bob", "Ada", System.currentTimeMillis(), 4, "r1", fixture.grId)).sync();
        waitUntil("the reply", () -> shows(list, "hi Bob"));
        assertTrue(shows(list, "hello admin"));
    }

    @Test
    public void aMessageWhosePublishFailsIsSentOnReconnect() throws Exception {
        final PrivateChatActivity chat = openAsMember(0);
        admin();
        // The working client is kept aside, and an unreachable one is swapped in so the next
        // publish fails.
        PubNub live = chat.pubnub;
        chat.pubnub = StandIns.unreachablePubNub(PrivateChatActivity.PUBNUB_SUBSCRIBE_KEY, PrivateChatActivity.PUBNUB_PUBLISH_KEY);

        send(chat, "not yet");
        // The sync flag clearing marks the end of the failed attempt. Swapping the client back
        // sooner could let the first attempt succeed.
        waitUntil("the publish to fail", () -> !BaseActivity.mPrivateSyncInProgress);
        // The unreachable client is destroyed and the live one restored. The connectivity
        // broadcast then has to resend the unsent message.
        chat.pubnub.destroy();
        chat.pubnub = live;
        chat.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil("the admin to receive it", () -> !atAdmin.isEmpty());
        assertEquals("not yet", atAdmin.get(0).get("text").getAsString());
    }

    @Test
    public void incomingAudioWithoutItsFileStillShows() throws Exception {
        fixture = new PrivateChatFixture("Ada", "Bob");
        // A type-3 row whose file path points nowhere; the screen must still show the row with the
        // sender's name.
        new ChatDataOperation().insertPrivateChat("test", "file:///storage/emulated/0/CHATAPP/gone.mp3", "Ada", "100",
                4000, 3, fixture.grId, "2", "a0", 0);
        final View list = openAsMember(0).findViewById(R.id.rv_chatting_msg);
        waitUntil("the audio row", () -> shows(list, "Ada"));
    }

    @Test
    public void mediaGoesBothWays() throws Exception {
        final PrivateChatActivity chat = openAsMember(0);
        PubNub admin = admin();
        // An 80×80 JPEG in the app cache, used both as the gallery pick and as the admin's upload.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        chat.findViewById(R.id.imageButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The intent started for a result after choosing list entry 1 in the attach dialog is
        // answered with the picture's file URI.
        Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitUntil("the admin to receive the image", () -> !atAdmin.isEmpty());
        // Image messages are published with type 5 and carry the uploaded file name as their text.
        assertEquals(5, atAdmin.get(0).get("type").getAsInt());
        String sent = atAdmin.get(0).get("text").getAsString();
        assertTrue(sent.endsWith("IMG.jpg"));
        String server = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        // The name must resolve under the server's images/ path with a non-empty body.
        assertTrue("the admin can download it", new URL(server + "images/" + sent).openConnection().getContentLength() > 0);

        // The admin side uploads the same picture as multipart "media" to upload_file.php and
        // takes the returned media.md_link.
        HttpPost upload = new HttpPost(server + "upload_file.php");
        AndroidMultiPartEntity entity = new AndroidMultiPartEntity(num -> { });
        entity.addPart("media", new FileBody(picture));
        upload.setEntity(entity);
        String link = new JSONObject(EntityUtils.toString(new DefaultHttpClient().execute(upload).getEntity()))
                .getJSONObject("media").getString("md_link");
        admin.publish().channel(fixture.privateChannel("Bob")).shouldStore(true)
                .message(message(link, "Ada", System.currentTimeMillis(), 5, "r2", fixture.grId)).sync();
        // The member's screen should save the received image under CHATAPP/<link> in external
        // storage. The wait ends once the file's size equals the original's.
        final File saved = new File(Environment.getExternalStorageDirectory(), "CHATAPP/" + link);
        waitUntil("the image to download", () -> saved.length() == picture.length());
    }

    @Test
    public void memberDeletesOwnMessageForEveryone() throws Exception {
        PrivateChatActivity chat = openAsMember(0);
        final RecyclerView list = chat.findViewById(R.id.rv_chatting_msg);
        admin();
        send(chat, "oops");
        waitUntil("the admin to receive it", () -> atAdmin.size() == 1);

        // Long-pressing the row opens a confirm dialog; its positive button deletes the message
        // for everyone.
        row(list, "oops").findViewById(R.id.root_layout).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting publishes a second message with isDeleted true and the same uniqueMessageId as
        // the original.
        waitUntil("the delete flag", () -> atAdmin.size() == 2);
        assertTrue(atAdmin.get(1).get("isDeleted").getAsBoolean());
        assertEquals(atAdmin.get(0).get("uniqueMessageId"), atAdmin.get(1).get("uniqueMessageId"));
        waitUntil("the row to go", () -> !shows(list, "oops"));
        // A delete push of type "1" goes to the admin, and the local row is removed by its unique
        // id.
        assertEquals("1", fixture.pushes("delete_notification.php", "Ada").get(0).get("type"));
        assertFalse(new ChatDataOperation().checkForDataExistsinPrivateChat(atAdmin.get(0).get("uniqueMessageId").getAsString()));
    }

    @Test
    public void historyLoadsOnConnectionAndSkipsDeletedMessages() throws Exception {
        fixture = new PrivateChatFixture("Ada", "Bob");
        PubNub admin = admin();
        String channel = fixture.privateChannel("Bob");
        // History gets timestamps 3000, 2000 and 1000, plus a second copy of the 2000 message
        // flagged isDeleted. The screen must drop that message even though its undeleted copy is
        // also stored.
        JsonObject gone = message("gone", "Ada", 2000, 4, "h2", fixture.grId);
        admin.publish().channel(channel).shouldStore(true).message(message("newest", "Ada", 3000, 4, "h1", fixture.grId)).sync();
        admin.publish().channel(channel).shouldStore(true).message(gone).sync();
        gone.addProperty("isDeleted", true);
        admin.publish().channel(channel).shouldStore(true).message(gone).sync();
        admin.publish().channel(channel).shouldStore(true).message(message("oldest", "Ada", 1000, 4, "h3", fixture.grId)).sync();

        // Already in this phone's cache: a newer message.
        new ChatDataOperation().insertPrivateChat("test", "cached", "Ada", "100", 4000, 0, fixture.grId, "2", "h0", 0);
        // The cached row (time 4000) is shown first. The connectivity broadcast then loads the
        // older history around it.
        PrivateChatActivity chat = openAsMember(0);
        final View list = chat.findViewById(R.id.rv_chatting_msg);
        waitUntil("the cache", () -> shows(list, "cached"));
        chat.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil("the history", () -> shows(list, "newest") && shows(list, "oldest"));
        assertFalse(shows(list, "gone"));
    }

    @Test
    public void memberAndAdminNameTheSameChannels() throws Exception {
        fixture = new PrivateChatFixture("Ada", "Bo/b");
        // The member opens in "usertoadmin" mode with no partner; the admin opens in "PriList"
        // mode naming the member.
        PrivateChatActivity member = fixture.as("Bo/b", 0).openPrivateChat("usertoadmin", null);
        PrivateChatActivity admin = fixture.as("Ada", 0).openPrivateChat("PriList", "Bo/b");

        assertEquals(fixture.grCode + fixture.grName + "Bob", member.CHANNEL_NAME);
        assertEquals(member.CHANNEL_NAME, admin.CHANNEL_NAME);
        assertEquals(member.CHANNEL_NAME_TYPING, admin.CHANNEL_NAME_TYPING);
        // Each side writes under its own name and notifies the other.
        assertEquals("Bo/b", member.user_name);
        // The member's gr_gu_id is the admin's id, and the admin's is the member's, so each side
        // addresses the other.
        assertEquals(fixture.ids.get("Ada"), member.gr_gu_id);
        assertEquals("Ada", admin.user_name);
        assertEquals(fixture.ids.get("Bo/b"), admin.gr_gu_id);
    }

    @Test
    public void adminSeesOneMembersRowsAndMemberSeesAll() throws Exception {
        fixture = new PrivateChatFixture("Ada", "Bob", "Cy");
        ChatDataOperation db = new ChatDataOperation();
        // Rows as the admin's screen stores them: sender, then the member the chat is with.
        db.insertPrivateChat("test", "from Bob", "Bob", "Bob", 1000, 0, fixture.grId, "1", "u1", 0);
        db.insertPrivateChat("test", "to Bob", "Ada", "Bob", 2000, 4, fixture.grId, "1", "u2", 0);
        db.insertPrivateChat("test", "from Cy", "Cy", "Cy", 3000, 0, fixture.grId, "1", "u3", 0);
        db.insertPrivateChat("test", "to Cy", "Ada", "Cy", 4000, 4, fixture.grId, "1", "u4", 0);

        // The admin's chat with one member shows only rows whose member field names that member.
        // The rows of the third member stay out.
        View admin = fixture.as("Ada", 0).openPrivateChat("PriList", "Bob").findViewById(R.id.rv_chatting_msg);
        assertTrue(shows(admin, "from Bob") && shows(admin, "to Bob"));
        assertFalse(shows(admin, "from Cy") || shows(admin, "to Cy"));
        // In "usertoadmin" mode the member's screen is expected to show all four stored rows of
        // the group, those of the third member included.
        final View member = fixture.as("Bob", 0).openPrivateChat("usertoadmin", null).findViewById(R.id.rv_chatting_msg);
        waitUntil("all rows", () -> shows(member, "from Bob") && shows(member, "to Bob")
                && shows(member, "from Cy") && shows(member, "to Cy"));
    }

    @Test
    public void inputHiddenOnceLoggedOutOrExpired() throws Exception {
        // Logout flag 1 hides the input bar; this call also creates the first fixture.
        assertEquals(View.GONE, openAsMember(1).findViewById(R.id.rel_bottom).getVisibility());

        fixture = new PrivateChatFixture("Ada", "Bob");
        // Setting createdAt far in the past makes the group expired, so the input bar is hidden
        // even with logout 0.
        fixture.createdAt = "2000-01-01 00:00:00";
        assertEquals(View.GONE, openAsMember(0).findViewById(R.id.rel_bottom).getVisibility());
    }

    @Test
    public void messagesSentAtTheSameTimeAreAllKept() throws Exception {
        fixture = new PrivateChatFixture("Ada", "Bob", "Cy");
        ChatDataOperation db = new ChatDataOperation();
        // Bob and Cy each write to the admin in the same millisecond.
        db.insertPrivateChat("test", "from Bob", "Bob", "Bob", 5000, 0, fixture.grId, "1", "s1", 0);
        db.insertPrivateChat("test", "from Cy", "Cy", "Cy", 5000, 0, fixture.grId, "1", "s2", 0);

        fixture.as("Ada", 0);
        // Each of the admin's two chats must still hold its own row, so neither same-time message
        // replaces the other.
        assertTrue(shows(fixture.openPrivateChat("PriList", "Bob").findViewById(R.id.rv_chatting_msg), "from Bob"));
        assertTrue(shows(fixture.openPrivateChat("PriList", "Cy").findViewById(R.id.rv_chatting_msg), "from Cy"));
    }
}
