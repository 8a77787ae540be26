package com.renrorex.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renrorex.R;
import com.renrorex.Utils.CommonUtils;
import com.renrorex.Utils.SessionData;
import com.renrorex.activities.HomeActivity;
import com.renrorex.activities.PrivateChatActivity;
import com.renrorex.activities.broadcast.MyReceiver;
import com.renrorex.database.GroupDataOperation;
import com.renrorex.prefrence.ChatPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the backend's pushes into notifications and MyReceiver broadcasts. The data key "event"
 * says what was pushed: "Group chat" and "Private chat" messages are notified (one notification
 * per group, listing its messages); a deleted message, a shut down group and a member's new photo
 * are passed on to MyReceiver. Sound and vibration follow the settings.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Every line notified, and how many, since a notification was last opened.
     */
    public static List<String> sNotificationInboxItems = new ArrayList<>();
    public static int count = 0;

    /**
     * Per gr_id: the number and lines of messages notified, group and private chats apart.
     */
    public static Map<String, Integer> notificationCountMap = new HashMap<>();
    public static Map<String, List<String>> notificationMapList = new HashMap<>();
    public static Map<String, Integer> notificationCountMapPrivate = new HashMap<>();
    public static Map<String, List<String>> notificationMapListPrivate = new HashMap<>();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String event = data.get("event");
        String grId = data.get("gr_id");
        // The group whose chat screen is open, if any.
        boolean chatOpen = new SessionData(this).getOpenGroupWindow().equals(grId);
        Intent receiver = new Intent(this, MyReceiver.class);
        if ("Group chat".equals(event)) {
            // HomeActivity opens the group chat with these extras.
            Intent home = new Intent(this, HomeActivity.class);
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.putExtra("isFromNotification", true);
            for (String key : new String[]{"title", "gr_id", "gr_code", "gr_name", "gr_created_at", "message"}) {
                home.putExtra(key, data.get(key));
            }
            String sender = CommonUtils.decodeString(data.get("sender"));
            home.putExtra("sender", sender);
            showNotification(grId, data.get("gr_name"), sender + ": " + data.get("message"),
                    notificationCountMap, notificationMapList, ("g" + grId).hashCode(), home);
            // The unread badge on Home's list.
            new GroupDataOperation().updateGroupUnreadMessageCount(grId);
            sendBroadcast(receiver);
        } else if ("Private chat".equals(event)) {
            // The private chat opens over a fresh HomeActivity with the extras it reads: its
            // "gu_id" is this device's user (the recipient), "gr_gu_id" the sender.
            Intent home = new Intent(this, HomeActivity.class);
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Intent chat = new Intent(this, PrivateChatActivity.class);
            chat.putExtra("isFromNotification", true);
            for (String key : new String[]{"event", "gr_id", "gr_name", "rec_gu_id", "channel"}) {
                chat.putExtra(key, data.get(key));
            }
            String sender = CommonUtils.decodeString(data.get("user_name"));
            chat.putExtra("user_name", sender);
            chat.putExtra("gu_id", data.get("rec_gu_id"));
            chat.putExtra("gr_gu_id", data.get("gu_id"));
            showNotification(grId, data.get("gr_name"), sender + ": " + data.get("message"),
                    notificationCountMapPrivate, notificationMapListPrivate, ("p" + grId).hashCode(), home, chat);
        } else if ("message_delete_privatechat".equals(event) || ("message_delete_groupchat".equals(event) && chatOpen)) {
            // The chat finds the message by its time.
            sendBroadcast(receiver.putExtra(event, data.get("message_time_stamp")));
        } else if ("Shutdown".equals(event)) {
            new GroupDataOperation().updateGroupShutdown(grId, 1);
            // An open chat of the group hides its input; otherwise Home's list shows the state.
            sendBroadcast(chatOpen ? receiver.putExtra("chat_room_opened", grId) : receiver);
        } else if ("Photo update".equals(event)) {
            new GroupDataOperation().updateuserPhotoinGroup(grId, data.get("gu_id"), data.get("gu_name"), data.get("gu_photo"));
            sendBroadcast(receiver.putExtra("userphotupdate", grId));
        }
    }

    private void showNotification(String grId, String title, String line, Map<String, Integer> countMap,
                                  Map<String, List<String>> mapList, int id, Intent... intents) {
        sNotificationInboxItems.add(line);
        count++;
        Integer groupCount = countMap.get(grId);
        countMap.put(grId, groupCount == null ? 1 : groupCount + 1);
        List<String> lines = mapList.get(grId);
        if (lines == null) {
            lines = new ArrayList<>();
            mapList.put(grId, lines);
        }
        lines.add(line);

        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        for (String l : lines) {
            style.addLine(l);
        }
        style.setSummaryText(countMap.get(grId) + " new messages");

        SessionData sessionData = new SessionData(this);
        Uri tone = sessionData.getIsSoundOn().equalsIgnoreCase("on") ? getTone(this) : null;
        long[] vibration = sessionData.getIsVibrateOn().equalsIgnoreCase("on") ? new long[]{0, 500} : null;
        // From Android 8 the channel holds sound and vibration, fixed once it exists, so each
        // combination of the settings has a channel of its own.
        String channelId = "chat " + tone + " " + (vibration != null);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Chat messages", NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(tone, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            channel.setVibrationPattern(vibration);
            manager.createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.app_icon)
                .setContentTitle(title)
                .setContentText(line)
                .setStyle(style)
                .setNumber(count)
                .setSound(tone)
                .setVibrate(vibration)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivities(this, id, intents,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        manager.notify(id, notification);
    }

    /**
     * The bundled notification tone.
     */
    public static Uri getDefaultTone(Context context) {
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.himasu_notification_sound);
    }

    /**
     * The tone chosen in the settings, or the bundled one.
     */
    public static Uri getTone(Context context) {
        String path = new ChatPreference(context).getNotifySoundPath();
        return path.isEmpty() ? getDefaultTone(context) : Uri.parse(path);
    }
}
