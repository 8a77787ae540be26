/*
 * Tests the screen that lists group members with their online status, opened by the admin from the
 * group chat's menu. A PrivateChatFixture creates the members and makes extra PubNub clients, and
 * a member counts as present while such a client is subscribed to the group channel. The tests
 * read status from the screen's onlineUserArrayList, poll through waitUntil and close the fixture
 * after each test. They cover presence going on and off, logged-out members being left out, a
 * destroyed screen no longer updating, a failed refresh clearing the rows and rows without a photo
 * opening no zoom dialog.
 */
package com.renrorex.activities;

import static com.renrorex.activities.PrivateChatFixture.row;
import static com.renrorex.activities.PrivateChatFixture.shows;
import static com.renrorex.activities.PrivateChatFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pubnub.api.PubNub;
import com.renrorex.R;
import com.renrorex.StandIns;
import com.renrorex.database.GroupDataOperation;
import com.renrorex.objects.OnlineUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;

/**
 * A 360×1000 dp window fixes how many list rows the RecyclerView lays out at one time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class OnlineUserActivityTest {

    /**
     * Set by each test. It stays null if the test fails before the fixture is built, hence the
     * check in tearDown.
     */
    private PrivateChatFixture fixture;

    @After
    public void tearDown() {
        if (fixture != null) {
            fixture.close();
        }
    }

    /** Ada, the admin, picks 'Current users online' from the group chat's menu. */
    private OnlineUserActivity openOnlineUsers() {
        // Acts as the admin with logout flag 0, opens the group chat, and starts the screen from
        // the intent produced by the menu tap.
        return StandIns.open(OnlineUserActivity.class, onlineUsersIntent(fixture.as("Ada", 0).openGroupChat()));
    }

    /**
     * Taps the "more" icon, checks the item's title and fires the menu listener directly, as a tap
     * on the item would. It then returns the intent the chat started, after checking that it
     * targets OnlineUserActivity.
     */
    private static Intent onlineUsersIntent(GroupChatActivitySupriya group) {
        group.findViewById(R.id.first_right_action_icon).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Current users online", menu.getMenu().findItem(R.id.action_current_user).getTitle());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_current_user));
        Intent intent = shadowOf(group).getNextStartedActivity();
        assertEquals(OnlineUserActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits until the list has stopped changing for a while (the screen's own join refreshes it). */
    private static void settle(final OnlineUserActivity screen) throws Exception {
        // Deadline 3 s after the last adapter change seen. Each check compares the adapter object
        // with the one seen before; any new object pushes the deadline out again. For example, a
        // swap at time t makes the wait end after t+3000 if nothing else changes.
        final long[] quiet = {System.currentTimeMillis() + 3000};
        final Object[] adapter = {null};
        waitUntil("the list to settle", () -> {
            Object now = ((RecyclerView) screen.findViewById(R.id.iv_online_user)).getAdapter();
            if (now != adapter[0]) {
                adapter[0] = now;
                quiet[0] = System.currentTimeMillis() + 3000;
            }
            return System.currentTimeMillis() > quiet[0];
        });
    }

    /** 0 online, 1 offline, -1 not listed. */
    private static int status(OnlineUserActivity screen, String name) {
        // Iterates a copy of the screen's list and returns the status of the first entry with that
        // name.
        for (OnlineUser user : new ArrayList<>(screen.onlineUserArrayList)) {
            if (user.getUser_name().equals(name)) {
                return user.getOnline_status();
            }
        }
        return -1;
    }

    @Test
    public void showsAMemberOnlineWhileSubscribedThenOffline() throws Exception {
        fixture = new PrivateChatFixture("Ada", "Bob");
        final OnlineUserActivity screen = openOnlineUsers();
        // Admin online comes from the admin's own open screen; the second member has no subscriber
        // yet and so shows as offline.
        waitUntil("Ada online, Bob offline", () -> status(screen, "Ada") == 0 && status(screen, "Bob") == 1);
        RecyclerView list = screen.findViewById(R.id.iv_online_user);
        // Only the admin's row carries the "Admin" label.
        assertTrue(shows(row(list, "Ada"), "Admin"));
        assertFalse(shows(row(list, "Bob"), "Admin"));

        // A separate client under the member's id subscribes to the group channel, which makes
        // that member present.
        PubNub bob = fixture.client(fixture.ids.get("Bob"), GroupChatActivitySupriya.CHANNEL_NAME, new ArrayList<>());
        waitUntil("Bob online", () -> status(screen, "Bob") == 0);
        assertEquals("2 users online", ((TextView) screen.findViewById(R.id.tv_online_user_count)).getText().toString());
        bob.unsubscribeAll();
        waitUntil("Bob offline", () -> status(screen, "Bob") == 1);
        long settled = System.currentTimeMillis() + 4000; // four of the stand-in's 1 s polls
        waitUntil("Bob to stay offline", () -> {
            assertEquals(1, status(screen, "Bob"));
            return System.currentTimeMillis() > settled;
        });

        // Tapping a photo should open a dialog holding the zoomed image view.
        row(list, "Ada").findViewById(R.id.img_profile).performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom.isShowing() && zoom.findViewById(R.id.img_receipt) != null);
    }

    @Test
    public void loggedOutMembersAreLeftOut() throws Exception {
        fixture = new PrivateChatFixture("Ada", "Bob", "Cy");
        StandIns.post("delete_grp_user.php", new JSONObject().put("gr_id", fixture.grId)
                .put("gu_id", fixture.ids.get("Cy")).put("action", "logout"));
        final OnlineUserActivity screen = openOnlineUsers();
        // Waits on a listed member instead of the logged-out one, because "not listed" (-1) is
        // also the answer before the list loads.
        waitUntil("the list", () -> status(screen, "Bob") == 1);
        assertEquals(-1, status(screen, "Cy"));
    }

    @Test
    public void aLeftScreenNoLongerFollowsPresence() throws Exception {
        fixture = new PrivateChatFixture("Ada", "Bob");
        Intent intent = onlineUsersIntent(fixture.as("Ada", 0).openGroupChat());
        // The controller is kept so the screen can be driven through to destroy while still
        // holding the instance.
        ActivityController<OnlineUserActivity> controller = Robolectric.buildActivity(OnlineUserActivity.class, intent).setup();
        final OnlineUserActivity screen = controller.get();
        waitUntil("Bob offline", () -> status(screen, "Bob") == 1);

        // After destroy, the member comes online. The destroyed screen's list must keep showing
        // them offline for four polls.
        controller.pause().stop().destroy();
        fixture.client(fixture.ids.get("Bob"), GroupChatActivitySupriya.CHANNEL_NAME, new ArrayList<>());
        long settled = System.currentTimeMillis() + 4000;
        waitUntil("the left screen to stay as it was", () -> {
            assertEquals(1, status(screen, "Bob"));
            return System.currentTimeMillis() > settled;
        });
    }

    @Test
    public void aFailedRefreshEmptiesTheShownList() throws Exception {
        fixture = new PrivateChatFixture("Ada", "Bob");
        final OnlineUserActivity screen = openOnlineUsers();
        final RecyclerView list = screen.findViewById(R.id.iv_online_user);
        waitUntil("the list", () -> shows(list, "Ada") && shows(list, "Bob"));
        settle(screen);

        // Feeds a response with status 0 straight into the task's onPostExecute, as a failed
        // refresh would. The shown rows must then disappear.
        screen.new showOnlineAsyncTask().onPostExecute(new JSONObject().put("status", 0).put("usercount", 2));
        waitUntil("the rows to go", () -> !shows(list, "Ada") && !shows(list, "Bob"));
    }

    @Test
    public void aRecycledRowWithoutPhotoZoomsNothing() throws Exception {
        // The first entry is the admin, followed by 40 three-letter names built from i/26 and
        // i%26. For example, i=1 gives "Mab" and i=27 gives "Mbb"; these stay distinct while i is
        // below 676.
        String[] names = new String[41];
        names[0] = "Ada";
        for (int i = 1; i < names.length; i++) {
            names[i] = "M" + (char) ('a' + i / 26) + (char) ('a' + i % 26);
        }
        fixture = new PrivateChatFixture(names);
        fixture.as("Ada", 0);
        // Members 21 to 40 get the photo value "no_image", so the bottom half of the list has no
        // photo.
        for (int i = 21; i < names.length; i++) {
            new GroupDataOperation().updateuserPhotoinGroup(fixture.grId, fixture.ids.get(names[i]), names[i], "no_image");
        }
        final OnlineUserActivity screen = StandIns.open(OnlineUserActivity.class, onlineUsersIntent(fixture.openGroupChat()));
        final RecyclerView list = screen.findViewById(R.id.iv_online_user);
        // Waits until all 41 entries, the admin included, are in the screen's list.
        waitUntil("the list", () -> screen.onlineUserArrayList.size() == names.length);
        settle(screen);

        // Scrolls 200 px per check until the last member's row is bound. Earlier rows get recycled
        // into the later positions on the way.
        waitUntil("the last rows", () -> {
            list.scrollBy(0, 200);
            return shows(list, names[names.length - 1]);
        });
        // The latest dialog is recorded before the taps; a tap on a row without a photo must leave
        // it the same.
        Dialog before = ShadowDialog.getLatestDialog();
        for (int i = 21; i < names.length; i++) {
            // Only rows that are currently bound can be tapped; names scrolled away are skipped.
            if (shows(list, names[i])) {
                row(list, names[i]).findViewById(R.id.img_profile).performClick();
                assertTrue(names[i], ShadowDialog.getLatestDialog() == before);
            }
        }
    }
}
