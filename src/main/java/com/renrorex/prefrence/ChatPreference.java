/*
 * Keeps app-wide state in one private SharedPreferences file. That state covers login and admin
 * flags, the notification sound path, network connect and disconnect times, a network-disconnected
 * flag, and two flags recording whether the group or private chat screen was opened from a
 * notification. Each setter writes through the single editor made in the constructor and commits
 * at once. Each getter returns the stored value, or a default of false, an empty string or 0 when
 * nothing was written.
 */
package com.renrorex.prefrence;

import android.content.Context;
import android.content.SharedPreferences;

public class ChatPreference {

    /**
     * Every instance built with this file name reads and writes the same stored data, and renaming
     * any key string below leaves values saved under the old key unreachable.
     */
    private static String PREF_NAME = "ChatAppPreference";
    private static String PREF_IS_USER_LOGGED_IN = "pref_is_user_logged_in";
    private static String PREF_NOTIFICATION_SOUND_PATH = "pref_notification_path";
    private static String PREF_IS_ADMIN = "pref_is_admin";
    private static String PREF_NET_CONNECTION_TIME = "pref_net_connection_time";
    private static String PREF_NET_DIS_CONNECTION_TIME = "pref_net_dis_connection_time";
    private static String PREF_IS_FROM_NOTIFICATION_GROUP_ACTIVITY = "pref_is_from_notification_group_activity";
    private static String PREF_IS_FROM_NOTIFICATION_PRIVATE_CHAT_LIST = "pref_is_from_notification_private_chat_list";
    /**
     * The key name does not mention disconnection, but the value stored under it is true when the
     * network is disconnected.
     */
    private static String NETWORK_STATUS_CHANGE = "network_status_change";

    private Context mContext;
    private SharedPreferences mPrefs;
    /**
     * One editor is shared by all setters; because each put is followed by commit, no change is
     * left pending between calls.
     */
    private SharedPreferences.Editor mEditor;

    public ChatPreference(Context context) {
        mContext = context;
        mPrefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        mEditor = mPrefs.edit();
    }

    public void setIsUserLoggedIn(boolean isUserLoggedIN){
        mEditor.putBoolean(PREF_IS_USER_LOGGED_IN, isUserLoggedIN);
        // commit writes synchronously and blocks the calling thread until the file is saved; its
        // boolean success result is ignored here and in every other setter.
        mEditor.commit();
    }

    public boolean isUserLoggedIn(){
        return mPrefs.getBoolean(PREF_IS_USER_LOGGED_IN, false);
    }

    public void setNotifyPath(String path){
        mEditor.putString(PREF_NOTIFICATION_SOUND_PATH, path);
        mEditor.commit();
    }

    public String getNotifySoundPath(){
        // Returns an empty string when no path was ever saved, so callers must treat an empty
        // string as no custom sound.
        return mPrefs.getString(PREF_NOTIFICATION_SOUND_PATH, "");
    }

    public void setPrefIsAdmin(boolean isAdmin){
        mEditor.putBoolean(PREF_IS_ADMIN,isAdmin);
        mEditor.commit();
    }

    public boolean getPrefIsAdmin(){
        return mPrefs.getBoolean(PREF_IS_ADMIN, false);
    }

    public void setPrefNetConnectionTime(long currTime){
        mEditor.putLong(PREF_NET_CONNECTION_TIME, currTime);
        mEditor.commit();
    }

    public void setPrefNetDisConnectionTime(long currTime){
        mEditor.putLong(PREF_NET_DIS_CONNECTION_TIME, currTime);
        mEditor.commit();
    }

    public long getNetConnectionTime(){
       // Returns 0 when no time was saved, which callers cannot tell apart from a stored value of
       // 0.
       return mPrefs.getLong(PREF_NET_CONNECTION_TIME, 0);
    }

    public long getNetDisConnectionTime(){
        return mPrefs.getLong(PREF_NET_DIS_CONNECTION_TIME, 0);
    }

    public void setIsFromNotificationToGroupActivity(boolean isFromNotification){
        mEditor.putBoolean(PREF_IS_FROM_NOTIFICATION_GROUP_ACTIVITY, isFromNotification);
        mEditor.commit();
    }

    public boolean getIsFromNotificationToGroupActivity(){
        return mPrefs.getBoolean(PREF_IS_FROM_NOTIFICATION_GROUP_ACTIVITY, false);
    }

    public void setIsFromNotificationToPrivateChat(boolean isFromNotification){
        mEditor.putBoolean(PREF_IS_FROM_NOTIFICATION_PRIVATE_CHAT_LIST, isFromNotification);
        mEditor.commit();
    }

    public boolean getIsFromNotificationToPrivateChat(){
        return mPrefs.getBoolean(PREF_IS_FROM_NOTIFICATION_PRIVATE_CHAT_LIST, false);
    }

    public void setIsNetworkDisconnected(boolean isNetWorkDisconnected){
        mEditor.putBoolean(NETWORK_STATUS_CHANGE, isNetWorkDisconnected);
        mEditor.commit();
    }

    public boolean isNetworkDisconnected(){
        return mPrefs.getBoolean(NETWORK_STATUS_CHANGE, false);
    }
}
