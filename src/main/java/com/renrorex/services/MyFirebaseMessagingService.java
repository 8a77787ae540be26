package com.renrorex.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renrorex.R;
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
 * Turns pushes into notifications and broadcasts. The data key "event" says what was pushed:
 * "Group chat" and "Private chat" messages are notified (one notification per group, listing its
 * messages) and refresh open screens; "Delete", "Shutdown" and "Photo update" are passed on to
 * MyReceiver. Sound and vibration follow the settings.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "chat_messages";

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
        if ("Group chat".equals(event)) {
            // HomeActivity opens the group chat with these extras.
            Intent home = new Intent(this, HomeActivity.class);
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.putExtra("isFromNotification", true);
            for (String key : new String[]{"title", "gr_id", "gr_code", "gr_name", "gr_created_at", "message", "sender", "channel"}) {
                home.putExtra(key, data.get(key));
            }
            showNotification(grId, data.get("gr_name"), data.get("sender") + ": " + data.get("message"),
                    notificationCountMap, notificationMapList, ("g" + grId).hashCode(), home);
            sendBroadcast(new Intent("com.renrorex.activities.GroupChatActivity.action.updateAdapter").setPackage(getPackageName()));
            sendBroadcast(new Intent(this, MyReceiver.class));
        } else if ("Private chat".equals(event)) {
            // The private chat opens over a fresh HomeActivity with the extras it reads.
            Intent home = new Intent(this, HomeActivity.class);
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Intent chat = new Intent(this, PrivateChatActivity.class);
            chat.putExtra("isFromNotification", true);
            for (String key : new String[]{"event", "gr_id", "gu_id", "user_name", "gr_gu_id", "gr_name", "rec_gu_id", "channel"}) {
                chat.putExtra(key, data.get(key));
            }
            showNotification(grId, data.get("gr_name"), data.get("user_name") + ": " + data.get("message"),
                    notificationCountMapPrivate, notificationMapListPrivate, ("p" + grId).hashCode(), home, chat);
            sendBroadcast(new Intent("com.renrorex.activities.PrivateChatActivity.action.updateAdapter").setPackage(getPackageName()));
            sendBroadcast(new Intent(this, MyReceiver.class));
        } else if ("Delete".equals(event)) {
            // type "1" is a private chat message, otherwise a group one; the chats find it by its time.
            String extra = "1".equals(data.get("type")) ? "message_delete_privatechat" : "message_delete_groupchat";
            sendBroadcast(new Intent(this, MyReceiver.class).putExtra(extra, data.get("message_time_stamp")));
        } else if ("Shutdown".equals(event)) {
            new GroupDataOperation().updateGroupShutdown(grId, 1);
            sendBroadcast(new Intent(this, MyReceiver.class).putExtra("chat_room_opened", grId));
        } else if ("Photo update".equals(event)) {
            sendBroadcast(new Intent(this, MyReceiver.class).putExtra("userphotupdate", grId));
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

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is silent: tone and vibration are played below, as the settings say.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Chat messages", NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(null, null);
            channel.enableVibration(false);
            manager.createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.app_icon)
                .setContentTitle(title)
                .setContentText(line)
                .setStyle(style)
                .setNumber(count)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivities(this, id, intents,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        manager.notify(id, notification);

        SessionData sessionData = new SessionData(this);
        if (sessionData.getIsSoundOn().equalsIgnoreCase("on")) {
            Ringtone ringtone = RingtoneManager.getRingtone(this, getTone(this));
            if (ringtone != null) ringtone.play();
        }
        if (sessionData.getIsVibrateOn().equalsIgnoreCase("on")) {
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
        }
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
