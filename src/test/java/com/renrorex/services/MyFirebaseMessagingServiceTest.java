/*
 * Feeds backend pushes to MyFirebaseMessagingService through PushKit and checks what each kind
 * does on the phone. Group messages post one gathered notification whose tap opens Home and then
 * the chat. Private messages open the private chat with the sender. Shutdown, delete and photo
 * pushes change the open chat or the local database. PushKit stores one member on this phone and
 * delivers only pushes addressed to that member, so every deliver() assertion also checks how many
 * pushes the backend sent here.
 */
package com.renrorex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renrorex.R;
import com.renrorex.StandIns;
import com.renrorex.activities.GroupChatActivitySupriya;
import com.renrorex.activities.HomeActivity;
import com.renrorex.activities.PrivateChatActivity;
import com.renrorex.activities.PrivateChatListActivity;
import com.renrorex.database.ChatDataOperation;
import com.renrorex.database.GroupDataOperation;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void groupMessageNotifiesAndTapOpensThatGroupsChat() throws Exception {
        // This phone is Ann, so the group message comes from Bob and the text is prefixed with his
        // name.
        PushKit kit = new PushKit("Ann");
        kit.otherSendsToGroup("Hello all");
        assertEquals(1, kit.deliver());

        Notification n = PushKit.lastNotification();
        assertEquals(kit.grName, n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bob: Hello all", n.extras.getString(Notification.EXTRA_TEXT));
        // These are the saved intents of the content PendingIntent. One intent means the tap
        // starts Home alone, and Home then opens the chat.
        Intent[] tap = PushKit.tap(n);
        assertEquals(1, tap.length);
        assertTrue(tap[0].getBooleanExtra("isFromNotification", false));

        HomeActivity home = PushKit.open(HomeActivity.class, tap[0]);
        // Opening Home from the tap must empty the shared inbox list and drop the group's entry
        // from the static map.
        assertTrue(MyFirebaseMessagingService.sNotificationInboxItems.isEmpty());
        assertFalse(MyFirebaseMessagingService.notificationMapList.containsKey(kit.grId));
        GroupChatActivitySupriya chat = PushKit.open(GroupChatActivitySupriya.class, shadowOf(home).getNextStartedActivity());
        assertEquals(kit.grId, chat.gr_id);
        assertEquals(kit.grName, ((TextView) chat.findViewById(R.id.title)).getText().toString());

        // Turning the phone rebuilds Home from the same tap; it opens no second chat.
        shadowOf(chat).clearNextStartedActivities();
        // setup runs create through resume, so a fresh Home built from the tap intent starts the
        // chat once. recreate then rebuilds it as a rotation does and must start nothing.
        ActivityController<HomeActivity> turned = Robolectric.buildActivity(HomeActivity.class, tap[0]).setup();
        assertEquals(GroupChatActivitySupriya.class.getName(),
                shadowOf(turned.get()).getNextStartedActivity().getComponent().getClassName());
        turned.recreate();
        assertNull(shadowOf(turned.get()).getNextStartedActivity());
    }

    @Test
    public void privateMessageTapOpensThePrivateChatWithItsSender() throws Exception {
        PushKit kit = new PushKit("Ann");
        // Bob's private message to Ann. The channel is the code, name and sender joined together;
        // gu_id is the sender and gr_gu_id is this phone.
        StandIns.post("noti_pri_chat2.php", new JSONObject().put("gr_id", kit.grId).put("gr_name", kit.grName)
                .put("input", "Hi admin").put("user_name", "Bob").put("channel", kit.grCode + kit.grName + "Bob")
                .put("gu_id", kit.bobId).put("gr_gu_id", kit.annId).put("message_created_at", System.currentTimeMillis())
                .put("message_id", "p1"));
        assertEquals(1, kit.deliver());

        // There are two saved intents: Home first as the back stack, then the private chat at
        // index 1.
        Intent[] tap = PushKit.tap(PushKit.lastNotification());
        assertEquals(HomeActivity.class.getName(), tap[0].getComponent().getClassName());
        PrivateChatActivity chat = PushKit.open(PrivateChatActivity.class, tap[1]);
        assertEquals(kit.grName + " (Bob)", ((TextView) chat.findViewById(R.id.title)).getText().toString());
        assertEquals(kit.grCode + kit.grName + "Bob", chat.CHANNEL_NAME);
        assertEquals(kit.bobId, chat.gr_gu_id); // a reply is pushed to Bob

        chat.onBackPressed(); // to the admin's private chat list, on the group's channels
        Intent back = shadowOf(chat).getNextStartedActivity();
        assertEquals(PrivateChatListActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(kit.grCode, back.getStringExtra("gr_code"));
    }

    @Test
    public void shutdownElsewhereHidesTheInputOfTheOpenChat() throws Exception {
        PushKit kit = new PushKit("Bob");
        GroupChatActivitySupriya chat = kit.openGroupChat();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.rel_bottom).getVisibility());

        // The push carries Ann's id and the shutdown action. Delivering it to Bob's open chat must
        // hide the bottom input row.
        StandIns.post("delete_grp_user.php", new JSONObject().put("gr_id", kit.grId).put("gu_id", kit.annId)
                .put("action", "shutdown"));
        assertEquals(1, kit.deliver());
        assertEquals(View.GONE, chat.findViewById(R.id.rel_bottom).getVisibility());
    }

    @Test
    public void groupMessagesGatherInOneNotificationAndRaiseTheUnreadBadge() throws Exception {
        PushKit kit = new PushKit("Bob");
        kit.otherSendsToGroup("One");
        kit.otherSendsToGroup("Two");
        assertEquals(2, kit.deliver());

        // Both messages share one notification, so the manager shadow holds a single one.
        // Meanwhile the static map keeps both lines in arrival order, and both the count map and
        // the stored unread count reach 2.
        assertEquals(1, shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertEquals(Arrays.asList("Ann: One", "Ann: Two"), MyFirebaseMessagingService.notificationMapList.get(kit.grId));
        assertEquals(2, (int) MyFirebaseMessagingService.notificationCountMap.get(kit.grId));
        assertEquals(2, new GroupDataOperation().getAllGroups().get(0).getGr_unreadcount());
    }

    @Test
    public void aDeletedMessageLeavesTheOpenChatOnly() throws Exception {
        PushKit kit = new PushKit("Bob");
        long time = System.currentTimeMillis() - 60000;
        // Stored a minute in the past. The delete payload below carries the same time, as a
        // string, with the sender's name and id.
        new ChatDataOperation().insertRecord("test", "Oops", "Ann", time, 0, kit.grId, "u1", 0);
        JSONObject delete = new JSONObject().put("gr_id", kit.grId).put("gr_code", kit.grCode).put("gr_name", kit.grName)
                .put("message_time_stamp", String.valueOf(time)).put("user_name", "Ann").put("user_id", kit.annId).put("type", 0);
        StandIns.post("delete_notification.php", delete);
        assertEquals(1, kit.deliver()); // no chat open: nothing to update

        // The first delete left the stored row alone, so the newly opened chat still lists it.
        GroupChatActivitySupriya chat = kit.openGroupChat();
        assertEquals(1, chat.getChatMessageAdapter().getItemCount());
        StandIns.post("delete_notification.php", delete);
        assertEquals(1, kit.deliver());
        // With the chat open, the same delete removes the message from its adapter.
        assertEquals(0, chat.getChatMessageAdapter().getItemCount());
    }

    @Test
    public void aMembersNewPhotoIsStoredForTheChats() throws Exception {
        PushKit kit = new PushKit("Bob");
        String photo = "http://127.0.0.1:8089/images/ann2.png";
        // Ann's new photo goes out as a multipart form. Bob's phone gets the push and must store
        // the URL for Ann in this group.
        PushKit.postForm("new_update_user.php", "gu_id", kit.annId, "gu_photo", photo);
        assertEquals(1, kit.deliver());
        assertEquals(photo, new GroupDataOperation().getUserPhotoUrl("Ann", kit.grId));
    }
}
