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

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.pubnub.api.PubNub;
import com.renrorex.R;
import com.renrorex.StandIns;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * row() and shows() only see rows the RecyclerView has attached and shown, so a tall screen keeps
 * every member's row in view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class PrivateChatListActivityTest {

    /**
     * Set by each test; it stays null when the fixture's constructor throws, hence the check in
     * tearDown.
     */
    private PrivateChatFixture fixture;

    @After
    public void tearDown() {
        if (fixture != null) {
            // Closes the screens and unsubscribes and destroys every client made by
            // fixture.client(), so no subscription outlives its test.
            fixture.close();
        }
    }

    /** Ada, the admin, taps the group chat's private-chat button. */
    private PrivateChatListActivity openList() {
        // Ada is the first name, so as() stores her as admin, with logout status 0.
        GroupChatActivitySupriya group = fixture.as("Ada", 0).openGroupChat();
        group.findViewById(R.id.flt_private_chat).performClick();
        return next(group, PrivateChatListActivity.class);
    }

    /** Ada taps member's row once the list has loaded. */
    private PrivateChatActivity openChatWith(final String member) throws Exception {
        PrivateChatListActivity screen = openList();
        final RecyclerView list = screen.findViewById(R.id.rv_user_list);
        // Members arrive over the network; waitUntil keeps running the main looper until the row
        // is shown.
        waitUntil("the members", () -> shows(list, member));
        // row() throws an AssertionError when no row shows the member.
        row(list, member).performClick();
        return next(screen, PrivateChatActivity.class);
    }

    @Test
    public void adminListsMembersAndTalksWithOne() throws Exception {
        fixture = new PrivateChatFixture("Ada", "Bob", "Cy");
        final View list = openList().findViewById(R.id.rv_user_list);
        waitUntil("the members", () -> shows(list, "Bob") && shows(list, "Cy"));
        // The admin does not list herself.
        assertFalse(shows(list, "Ada"));

        final List<JsonObject> atBob = new CopyOnWriteArrayList<>();
        // Bob subscribes before the chat opens; client() waits up to 10 seconds for the
        // connection.
        PubNub bob = fixture.client(fixture.grId, fixture.privateChannel("Bob"), atBob);
        PrivateChatActivity chat = openChatWith("Bob");
        final View messages = chat.findViewById(R.id.rv_chatting_msg);
        assertEquals(fixture.grName + " (Bob)", chat.getPageTitle().getText().toString());

        // sync() blocks until the publish is done; shouldStore keeps the message in channel
        // history.
        bob.publish().channel(fixture.privateChannel("Bob")).shouldStore(true)
                .message(message("hello admin", "Bob", System.currentTimeMillis(), 4, "b1", fixture.grId)).sync();
        waitUntil("Bob's message", () -> shows(messages, "hello admin"));
        send(chat, "hi Bob");
        // Bob's client also receives its own publish, so index 0 is "hello admin" and index 1 is
        // Ada's reply.
        waitUntil("Bob to receive the reply", () -> atBob.size() == 2);
        assertEquals("Ada", atBob.get(1).get("name").getAsString());
        assertEquals("hi Bob", atBob.get(1).get("text").getAsString());
        // The push is addressed to Bob's gu_id, which pushes() looks up by name.
        waitUntil("a push to Bob", () -> !fixture.pushes("noti_pri_chat2.php", "Bob").isEmpty());
    }

    @Test
    public void loggedOutMembersChatHasNoInput() throws Exception {
        fixture = new PrivateChatFixture("Ada", "Bob");
        // Bob is logged out on the server before Ada opens the list.
        StandIns.post("delete_grp_user.php", new JSONObject().put("gr_id", fixture.grId)
                .put("gu_id", fixture.ids.get("Bob")).put("action", "logout"));
        // rel_bottom holds the input bar, so GONE means no input.
        assertEquals(View.GONE, openChatWith("Bob").findViewById(R.id.rel_bottom).getVisibility());
    }

    @Test
    public void groupWithoutMembersSaysSoAndCloses() throws Exception {
        // Ada alone, so the list has no one to show.
        fixture = new PrivateChatFixture("Ada");
        PrivateChatListActivity screen = openList();
        waitUntil("the alert", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(alert.getWindow().getDecorView(), "No user in the group"));
        // Tapping the neutral button should finish the list screen, which the next wait checks.
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitUntil("the screen to close", screen::isFinishing);
    }
}
