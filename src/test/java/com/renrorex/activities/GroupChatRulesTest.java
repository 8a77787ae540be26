/*
 * Robolectric tests that pin down rules the group chat screen keeps. They cover how the channel
 * name is cleaned from the group name, the read-only view of a logged-out member, which history
 * rows are kept and which type they get, the permission gate for the photo button, and the outbox.
 * Several tests set static state directly, such as CommonUtils.PERMISSION_GRANT and
 * BaseActivity.mSyncInProgress. The outbox tests use that flag as a gate that holds back sends
 * while a sync runs, and they check that a failed publish is sent again after a connectivity
 * broadcast.
 */
package com.renrorex.activities;

import static com.renrorex.activities.GroupChatKit.rowWith;
import static com.renrorex.activities.GroupChatKit.typeOf;
import static com.renrorex.activities.GroupChatKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;

import com.pubnub.api.PubNub;
import com.renrorex.R;
import com.renrorex.StandIns;
import com.renrorex.Utils.CommonUtils;
import com.renrorex.Utils.SessionData;
import com.renrorex.base.BaseActivity;
import com.renrorex.database.ChatDataOperation;
import com.renrorex.database.GroupDataOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the group chat rests on: channel names, history filtering and types, the outbox gate. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatRulesTest {

    @Test
    public void channelNamesDropSlashesCommasColonsAndStars() throws Exception {
        // Worked example: "Trail/Run\Club, 2:0*" loses the slash, backslash, comma, colon and star
        // but keeps the space, giving "TrailRunClub 20" after the group code.
        try (GroupChatKit kit = GroupChatKit.group("Trail/Run\\Club, 2:0*", true, 0)) {
            // Bob listens on the cleaned channel, so the text below reaches him only if the screen
            // publishes there too.
            GroupChatKit.Member bob = kit.member(kit.grCode + "TrailRunClub 20");
            GroupChatActivitySupriya chat = kit.openFromHome();
            // The typing channel is the cleaned channel with "typing" appended.
            assertEquals(kit.grCode + "TrailRunClub 20typing", GroupChatActivitySupriya.CHANNEL_NAME_TYPING);
            GroupChatActivitySupriyaTest.send(chat, "On the cleaned channel");
            waitFor("Bob gets it", () -> bob.from("Ann", "On the cleaned channel") != null);
        }
    }

    @Test
    public void aLoggedOutMemberOnlyReadsAndIsOffTheGroupChannel() throws Exception {
        try (GroupChatKit kit = GroupChatKit.group(false, 0)) {
            // Marks this member as logged out in the local database before the screen opens.
            new GroupDataOperation().updateUserLogout(kit.myId, 1);
            GroupChatActivitySupriya chat = kit.openFromHome();
            // A logged-out member is put on the group channel plus "logout", so group traffic is
            // not received. The input bar is hidden while the private-chat button stays visible.
            assertEquals(kit.channel() + "logout", GroupChatActivitySupriya.CHANNEL_NAME);
            assertEquals(View.GONE, chat.findViewById(R.id.rel_bottom).getVisibility());
            assertEquals(View.VISIBLE, chat.findViewById(R.id.flt_private_chat).getVisibility());
        }
    }

    @Test
    public void historyDropsDeletedAndPreJoinMessagesAndSortsInFromOut() throws Exception {
        try (GroupChatKit kit = GroupChatKit.group(true, 0)) {
            long joined = System.currentTimeMillis();
            // The stored join time is what history is filtered against.
            new SessionData(RuntimeEnvironment.getApplication()).setGrJoinedAt(joined);
            GroupChatKit.Member bob = kit.bob();
            // A minute before joining, so it must be dropped.
            bob.say("Before Ann joined", 4, joined - 60000);
            bob.say("Withdrawn", 4, joined + 1);
            // Republishes the same message with the final flag true, which the test expects to
            // hide it from history.
            bob.publish("Bob", "Withdrawn", 4, joined + 1, true);
            bob.say("Kept", 4, joined + 2);
            // Ann's own message, published with the flag false, must be kept.
            bob.publish("Ann", "Mine, from another visit", 4, joined + 3, false);

            GroupChatActivitySupriya chat = kit.openFromHome();
            waitFor("history", () -> rowWith(chat, "Kept") != null && rowWith(chat, "Mine, from another visit") != null);
            assertNull(rowWith(chat, "Withdrawn"));
            assertNull(rowWith(chat, "Before Ann joined"));
            // Bob sent type 4 but his row reads 0, while Ann's stays 4, so the type tells incoming
            // rows from outgoing ones.
            assertEquals(0, typeOf(chat, "Kept"));
            assertEquals(4, typeOf(chat, "Mine, from another visit"));
        }
    }

    @Test
    public void cameraAloneLeavesPhotosBarred() throws Exception {
        try (GroupChatKit kit = GroupChatKit.group(true, 0)) {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Cleared so the flag comes only from the permission result below.
            CommonUtils.PERMISSION_GRANT = false; // as in a fresh start of the app
            GroupChatActivitySupriya chat = kit.openFromHome();
            int granted = PackageManager.PERMISSION_GRANTED, denied = PackageManager.PERMISSION_DENIED;
            // Only the first entry of PERMISSIONS is granted; the photo button must then show the
            // "Permission deny" alert.
            chat.onRequestPermissionsResult(0, chat.PERMISSIONS, new int[]{granted, denied, denied, denied});
            Steps.click(chat, R.id.imageButton);
            assertEquals("Permission deny", Steps.alert());
        }
    }

    @Test
    public void theOutboxWaitsWhileASyncIsInProgress() throws Exception {
        try (GroupChatKit kit = GroupChatKit.group(true, 0)) {
            GroupChatKit.Member bob = kit.bob();
            GroupChatActivitySupriya chat = kit.openFromHome();
            // Closes the outbox gate by hand, as if a sync were running.
            BaseActivity.mSyncInProgress = true;
            GroupChatActivitySupriyaTest.send(chat, "Queued");
            // waitFor serves as a timed pause: the condition turns true only after 1500 ms, giving
            // a send that ignored the gate time to reach Bob.
            long until = System.currentTimeMillis() + 1500;
            waitFor("a quiet while", () -> System.currentTimeMillis() > until);
            assertTrue(bob.received.isEmpty());
            // The held message must stay in the database as the one unsynced post.
            assertEquals(1, new ChatDataOperation().getUnSynchedPostedMessage().size());

            // The test relies on offlineVariables to reopen the gate. processUnSynchedPosts then
            // sends the queued post, and the flag must fall back to false afterwards, or later
            // sends would stay held.
            BaseActivity.offlineVariables();
            chat.processUnSynchedPosts();
            waitFor("out once the gate opens", () -> bob.from("Ann", "Queued") != null);
            waitFor("the gate open again", () -> !BaseActivity.mSyncInProgress);
        }
    }

    @Test
    public void aMessageWhosePublishFailsIsSentOnReconnect() throws Exception {
        try (GroupChatKit kit = GroupChatKit.group(true, 0)) {
            GroupChatKit.Member bob = kit.bob();
            GroupChatActivitySupriya chat = kit.openFromHome();
            PubNub live = chat.pubnub;
            // Swaps in a client that cannot reach the network, keeping the live one to restore.
            chat.pubnub = StandIns.unreachablePubNub(GroupChatActivitySupriya.PUBNUB_SUBSCRIBE_KEY, GroupChatActivitySupriya.PUBNUB_PUBLISH_KEY);
            GroupChatActivitySupriyaTest.send(chat, "Not yet");
            // The flag clearing means the publish attempt has ended, here by failing.
            waitFor("the publish to fail", () -> !BaseActivity.mSyncInProgress);
            chat.pubnub.destroy();
            chat.pubnub = live;
            // A connectivity broadcast must make the screen resend the post that failed.
            chat.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            waitFor("Bob gets it", () -> bob.from("Ann", "Not yet") != null);
        }
    }
}
