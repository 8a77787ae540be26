/*
 * Tests the group chat as Ann, the device's user, with Bob as a second member whose PubNub client
 * talks to the locally run relay. It covers texts both ways, history after reopening, typing,
 * deleting, offline sending, the menu, the countdown and expiry. Each test holds a GroupChatKit in
 * try-with-resources, opens the chat from Home and waits with waitFor, because PubNub and the
 * backend answer on other threads. send and pushed are the shared steps for typing a message and
 * for finding a push the backend recorded.
 */
package com.renrorex.activities;

import static com.renrorex.activities.GroupChatKit.ok;
import static com.renrorex.activities.GroupChatKit.rowWith;
import static com.renrorex.activities.GroupChatKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renrorex.R;
import com.renrorex.StandIns;
import com.renrorex.activities.broadcast.MyReceiver;
import com.renrorex.database.ChatDataOperation;
import com.renrorex.database.GroupDataOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.concurrent.TimeUnit;

import localserver.BackendServer;

/** What a user does in the group chat, from Home, with Bob on the stand-in as the second member. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatActivitySupriyaTest {

    static void send(GroupChatActivitySupriya chat, String text) {
        ((EditText) chat.findViewById(R.id.editText)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
    }

    /**
     * Scans every push the backend recorded for one with this endpoint, recipient and payload
     * value. value.equals puts the possibly missing payload entry on the right, so an absent key
     * is simply a non-match.
     */
    static boolean pushed(String endpoint, String recipient, String key, String value) {
        for (BackendServer.Notification n : BackendServer.notifications()) {
            if (n.endpoint.equals(endpoint) && n.recipient.equals(recipient) && value.equals(n.payload.get(key))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void textGoesBothWaysLiveIsCachedAndPushed() throws Exception {
        try (GroupChatKit kit = GroupChatKit.group(true, 0)) {
            String cy = kit.signUp("Cy", false);
            GroupChatKit.Member bob = kit.bob();
            GroupChatActivitySupriya chat = kit.openFromHome();
            send(chat, "Hello Bob");
            waitFor("Bob gets Ann's text", () -> bob.from("Ann", "Hello Bob") != null);
            // Cy signed up but never opened the chat, so Ann's text reaches Cy only as a push
            // through send_notification1.php.
            waitFor("a push to Cy, who is not in the chat",
                    () -> pushed("send_notification1.php", cy, "message", "Hello Bob"));

            bob.say("Hi Ann", 4, System.currentTimeMillis());
            waitFor("Bob's text in the app", () -> rowWith(chat, "Hi Ann") != null);
            // The list's view type tells whose row it is: 0 for Bob's incoming text, 4 for Ann's
            // own outgoing one.
            assertEquals(0, GroupChatKit.typeOf(chat, "Hi Ann"));
            assertEquals(4, GroupChatKit.typeOf(chat, "Hello Bob"));
            // Both the sent and the received text are cached locally for the group.
            assertEquals(2, new ChatDataOperation().getChatData(kit.grId).size());
        }
    }

    @Test
    public void aSenderWithoutAPhotoOpensNoOnesPhoto() throws Exception {
        try (GroupChatKit kit = GroupChatKit.group(true, 0)) {
            new GroupDataOperation().updateuserPhotoinGroup(kit.grId, kit.bobId, "Bob", StandIns.BACKEND + "images/bob.jpg");
            GroupChatKit.Member bob = kit.bob();
            GroupChatActivitySupriya chat = kit.openFromHome();
            bob.say("With a face", 4, System.currentTimeMillis());
            bob.publish("Cy", "Without one", 4, System.currentTimeMillis() + 1, false);
            waitFor("both in the app", () -> rowWith(chat, "With a face") != null && rowWith(chat, "Without one") != null);
            // One row, as the list reuses it: Bob's message first, then Cy's.
            RecyclerView list = chat.findViewById(R.id.rv_chatting_msg);
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            for (String text : new String[]{"With a face", "Without one"}) {
                // Binds positions from 0 until the row shows the text. For the second text the
                // loop starts over at 0, so the row ends bound to Cy's message after having held
                // Bob's.
                for (int i = 0; !GroupChatKit.shows(row.itemView, text); i++) {
                    list.getAdapter().bindViewHolder(row, i);
                }
            }
            Dialog before = ShadowDialog.getLatestDialog();
            row.itemView.findViewById(R.id.img_photo).performClick();
            // No new dialog opens: the photo click follows the message now bound, Cy's, not the
            // sender with a photo that the reused row showed before.
            assertSame(before, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void reopeningShowsWhatWasSaidMeanwhileFromHistory() throws Exception {
        try (GroupChatKit kit = GroupChatKit.group(true, 0)) {
            kit.openFromHome();
            kit.close();
            // Bob speaks only after the chat was closed, so the reopened chat can show the message
            // only by loading history.
            kit.bob().say("Said while you were away", 4, System.currentTimeMillis());
            GroupChatActivitySupriya chat = kit.openFromHome();
            waitFor("the earlier message", () -> rowWith(chat, "Said while you were away") != null);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void typingShowsOthersButNotOneself() throws Exception {
        try (GroupChatKit kit = GroupChatKit.group(StandIns.unique("Choir Practice Weekly"), true, 0)) {
            GroupChatKit.Member bob = kit.member(kit.channel() + "typing");
            GroupChatActivitySupriya chat = kit.openFromHome();
            TextView typing = chat.findViewById(R.id.tv_typing);
            ((EditText) chat.findViewById(R.id.editText)).setText("H");
            waitFor("Bob sees Ann typing", () -> !bob.received.isEmpty());
            long until = System.currentTimeMillis() + 1500;
            // For 1.5 s, every poll round asserts that the typing line never names Ann. The app
            // gets its own typing event back on the channel and must ignore it, and a failed
            // assert ends the wait at once.
            waitFor("Ann's own echo passing", () -> {
                assertFalse(typing.getText().toString().contains("Ann"));
                return System.currentTimeMillis() > until;
            });

            // Builds Bob's typing event in the form the app reads: his username, and isOnline as
            // the string true. It is published synchronously on the group's typing channel.
            JsonObject bobTypes = new JsonObject();
            bobTypes.addProperty("username", "Bob");
            bobTypes.addProperty("isOnline", "true");
            bob.pubnub.publish().channel(kit.channel() + "typing").message(bobTypes).sync();
            Rect shown = new Rect();
            // Whole means not clipped (the visible rect spans the view's full height) and tall
            // enough for its laid-out text. The long group name wraps to two lines in the title
            // above it.
            waitFor("Bob is typing, whole under the two-line name", () -> typing.isShown()
                    && typing.getText().toString().startsWith("Bob is typing")
                    && typing.getGlobalVisibleRect(shown) && shown.height() == typing.getHeight()
                    && typing.getHeight() >= typing.getLayout().getHeight());
        }
    }

    @Test
    public void deleteRemovesTheMessageOnBothSides() throws Exception {
        try (GroupChatKit kit = GroupChatKit.group(true, 0)) {
            GroupChatKit.Member bob = kit.bob();
            GroupChatActivitySupriya chat = kit.openFromHome();
            send(chat, "Oops");
            waitFor("Bob gets it", () -> bob.from("Ann", "Oops") != null);
            // A long press on the row offers deletion, and ok() confirms it.
            rowWith(chat, "Oops").findViewById(R.id.root_layout).performLongClick();
            ok();
            waitFor("Bob is told it is deleted", () -> bob.received.stream()
                    .anyMatch(m -> m.get("text").getAsString().equals("Oops") && m.get("isDeleted").getAsBoolean()));
            waitFor("the row gone", () -> rowWith(chat, "Oops") == null);
            // The delete is also pushed to Bob, and the local cache loses the message.
            assertTrue(pushed("delete_notification.php", kit.bobId, "gr_id", kit.grId));
            assertTrue(new ChatDataOperation().getChatData(kit.grId).isEmpty());

            long time = System.currentTimeMillis();
            bob.say("Bob's slip", 4, time);
            waitFor("Bob's message", () -> rowWith(chat, "Bob's slip") != null);
            // Bob deletes it: the push for his delete reaches the app as this broadcast.
            chat.sendBroadcast(new Intent(chat, MyReceiver.class).putExtra("message_delete_groupchat", String.valueOf(time)));
            waitFor("Bob's row gone", () -> rowWith(chat, "Bob's slip") == null);
        }
    }

    @Test
    public void messagesWrittenOfflineGoOutWhenTheConnectionReturns() throws Exception {
        try (GroupChatKit kit = GroupChatKit.group(true, 0)) {
            GroupChatKit.Member bob = kit.bob();
            GroupChatActivitySupriya chat = kit.openFromHome();
            GroupChatKit.network(chat, false);
            send(chat, "Written in a tunnel");
            send(chat, "Still in the tunnel");
            // After two seconds with the network off, nothing has reached Bob and both messages
            // wait as unsynced.
            long until = System.currentTimeMillis() + 2000;
            waitFor("two quiet seconds", () -> System.currentTimeMillis() > until);
            assertTrue(bob.received.isEmpty());
            assertEquals(2, new ChatDataOperation().getUnSynchedPostedMessage().size());

            GroupChatKit.network(chat, true);
            // Once the network returns, both go out in the order they were written, and nothing is
            // left unsynced.
            waitFor("both out", () -> bob.received.size() == 2);
            assertEquals("Written in a tunnel", bob.received.get(0).get("text").getAsString());
            assertTrue(new ChatDataOperation().getUnSynchedPostedMessage().isEmpty());
        }
    }

    @Test
    public void menuItemsOpenTheirScreens() throws Exception {
        try (GroupChatKit kit = GroupChatKit.group(true, 0)) {
            GroupChatActivitySupriya chat = kit.openFromHome();
            int[] items = {R.id.action_current_user, R.id.action_user_setting, R.id.action_edit_group_info};
            Class<?>[] screens = {OnlineUserActivity.class, UserProfileActivity.class, EditGroupActivity.class};
            for (int i = 0; i < items.length; i++) {
                // getNextStartedActivity consumes the intent, so each round sees only the screen
                // its own item started.
                tapMenu(chat, items[i]);
                assertEquals(screens[i].getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
            }
            tapMenu(chat, R.id.action_shut_down);
            ok();
            // Shutting down asks for confirmation; after ok(), the chat of the shut down group
            // finishes.
            waitFor("the shut-down group's chat closed", chat::isFinishing);
        }
    }

    /**
     * Opens the overflow icon's PopupMenu, then calls its click listener directly with the item,
     * since the test cannot tap a popup item.
     */
    static void tapMenu(GroupChatActivitySupriya chat, int item) {
        chat.findViewById(R.id.first_right_action_icon).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void countdownShowsTheTimeLeft() throws Exception {
        try (GroupChatKit kit = GroupChatKit.group(true, TimeUnit.HOURS.toMillis(1))) {
            TextView time = kit.openFromHome().findViewById(R.id.txt_time);
            // One hour into a group that the next test finds expired at 24 hours, the countdown
            // reads 22:59 and seconds, which the 22:5 prefix accepts.
            waitFor("a tick", () -> time.getText().toString().startsWith("22:5"));
        }
    }

    @Test
    public void atExpiryInputClosesAndPrivateChatOpens() throws Exception {
        try (GroupChatKit kit = GroupChatKit.group(true, TimeUnit.HOURS.toMillis(24))) {
            GroupChatActivitySupriya chat = kit.openFromHome();
            long until = System.currentTimeMillis() + 1500;
            // The expiry state settles only once user_count.php has answered. With a small group,
            // no code-update screen is started.
            waitFor("user_count.php answered", () -> System.currentTimeMillis() > until);
            assertEquals(View.VISIBLE, chat.findViewById(R.id.flt_private_chat).getVisibility());
            assertEquals(View.GONE, chat.findViewById(R.id.rel_bottom).getVisibility());
            assertEquals("Time's Up!", ((TextView) chat.findViewById(R.id.txt_time)).getText().toString());
            assertNull(shadowOf(chat).getNextStartedActivity());
        }
    }

    @Test
    public void atExpiryOverHundredUsersTheAdminSetsANewCode() throws Exception {
        try (GroupChatKit kit = GroupChatKit.group(true, TimeUnit.HOURS.toMillis(25))) {
            for (int i = 0; i < 99; i++) {
                kit.signUp("Walker" + i, false);
            }
            GroupChatActivitySupriya chat = kit.openFromHome();
            waitFor("sent on", chat::isFinishing);
            Intent next = shadowOf(chat).getNextStartedActivity();
            assertEquals(GroupCodeUpdateActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(kit.grId, next.getStringExtra("gr_id"));
        }
    }
}
