package com.renrorex.activities;

import static com.renrorex.StandIns.next;
import static com.renrorex.activities.PrivateChatFixture.row;
import static com.renrorex.activities.PrivateChatFixture.shows;
import static com.renrorex.activities.PrivateChatFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pubnub.api.PubNub;
import com.renrorex.R;
import com.renrorex.StandIns;
import com.renrorex.objects.OnlineUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class OnlineUserActivityTest {

    private PrivateChatFixture fixture;

    @After
    public void tearDown() {
        if (fixture != null) {
            fixture.close();
        }
    }

    /** Ada, the admin, picks 'Current users online' from the group chat's menu. */
    private OnlineUserActivity openOnlineUsers() {
        GroupChatActivitySupriya group = fixture.as("Ada", 0).openGroupChat();
        group.findViewById(R.id.first_right_action_icon).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Current users online", menu.getMenu().findItem(R.id.action_current_user).getTitle());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_current_user));
        return next(group, OnlineUserActivity.class);
    }

    /** 0 online, 1 offline, -1 not listed. */
    private static int status(OnlineUserActivity screen, String name) {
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
        waitUntil("Ada online, Bob offline", () -> status(screen, "Ada") == 0 && status(screen, "Bob") == 1);
        RecyclerView list = screen.findViewById(R.id.iv_online_user);
        assertTrue(shows(row(list, "Ada"), "Admin"));
        assertFalse(shows(row(list, "Bob"), "Admin"));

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
        waitUntil("the list", () -> status(screen, "Bob") == 1);
        assertEquals(-1, status(screen, "Cy"));
    }
}
