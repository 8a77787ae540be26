/*
 * Keeps session values such as group details, user and device ids, sound and vibrate settings, a
 * notification count and a few flags in one private SharedPreferences file named by PREF_NAME.
 * Each getter reads its own key with a fixed default: "-1" for strings, false for booleans and 0
 * for the int and the long. Setters write through the shared editor and commit synchronously, so a
 * read right after a set sees the new value. The delete, remove and clearSession methods make a
 * new editor on each call.
 */
package com.renrorex.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrorex.application.Application;

public class SessionData {

    /**
     * These strings are the keys used on disk, so renaming one leaves values already saved under
     * the old key unreachable, and those reads fall back to their defaults.
     */
    private static String DEVICEID = "deviceId";
    private static String GROUP_ID = "gr_id";
    private static String GROUP_NAME = "gr_name";
    private static String GR_PHOTO = "gr_photo";
    private static String GR_DESCRIPTION = "gr_description";
    private static String GR_CREATED_AT = "gr_created_at";
    private static String USER_ID = "user_id";
    private static String CREATE_SHORTCUT = "create_shortcut";
    private static String OPEN_GROUP_WINDOW = "open_group_window";
    private static String GU_ID = "gu_id";
    private static String GR_CODE = "gr_code";
    private static String USERS = "users";
    private static String IS_SOUND_ON = "isSoundOn";
    private static String IS_VIBRATE_ON = "isVibrateOn";
    private static String QR_CODE_SCR ="qrcodescr";
    private static String FROM ="from";
    private static String GR_URL ="gr_url";
    private static String CHANNEL_NAME ="channel";
    private static String SHARE_IMG ="share_img";
    private static String NOTIFICATION_COUNT = "notification_count";
    private static String GR_JOINED_AT = "gr_joined_at";

    /**
     * Boolean key, read by isGroupExpired and written by setIsGroupExpired.
     */
    private static String IS_GROUP_EXPIRED ="is_group_expired";





    // Shared Preferences file name
    static final String PREF_NAME = "appdata";

    private SharedPreferences mPref;
    private SharedPreferences.Editor mEditor;
    private Context context;



    public SessionData(Context mContext) {
        this.context = mContext;
        // The one editor made here is reused by every setter, and each setter commits at once, so
        // no edits are left pending between calls.
        mPref = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        mEditor = mPref.edit();

    }

    /**
     * Opens the same "appdata" file as the other constructor, but through the application context
     * taken from Application.getInstance(), so callers need no Context of their own.
     */
    public SessionData() {
        this.context = Application.getInstance().getApplicationContext();
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getChannelName() {
        // Every String getter in this class follows this pattern: it returns the stored text, or
        // "-1" when the key has never been written or has been removed.
        return mPref.getString(CHANNEL_NAME, "-1");
    }
    public void setChannelName(String value) {
        // commit() writes to disk before it returns, unlike apply(), so each setter blocks the
        // calling thread for the duration of the write.
        mEditor.putString(CHANNEL_NAME, value);
        mEditor.commit();
    }

    public String getShareImg() {
        return mPref.getString(SHARE_IMG, "-1");
    } //  in case if value Does not content return defaut -1
    public void setShareImg(String value) {
        mEditor.putString(SHARE_IMG, value);
        mEditor.commit();
    }


    public String getGrCode() {
        return mPref.getString(GR_CODE, "-1");
    }
    public void setGrCode(String value) {
        mEditor.putString(GR_CODE, value);
        mEditor.commit();
    }


    public String getUsers() {
        return mPref.getString(USERS, "-1");
    }
    public void setUsers(String value) {
        mEditor.putString(USERS, value);
        mEditor.commit();
    }



    public String getGroupId() {
        return mPref.getString(GROUP_ID, "-1");
    }
    public void setGroupId(String value) {
        mEditor.putString(GROUP_ID, value);
        mEditor.commit();
    }

    public String getGroupName() {
        return mPref.getString(GROUP_NAME, "-1");
    }
    public void setGroupName(String value) {
        mEditor.putString(GROUP_NAME, value);
        mEditor.commit();
    }

    public String getGrPhoto() {
        return mPref.getString(GR_PHOTO, "-1");
    }
    public void setGrPhoto(String value) {
        mEditor.putString(GR_PHOTO, value);
        mEditor.commit();
    }

    public String getGrDescription() {
        return mPref.getString(GR_DESCRIPTION, "-1");
    }
    public void setGrDescription(String value) {
        mEditor.putString(GR_DESCRIPTION, value);
        mEditor.commit();
    }

    public String getGrCreatedAt() {
        return mPref.getString(GR_CREATED_AT, "-1");
    }
    public void setGrCreatedAt(String value) {
        mEditor.putString(GR_CREATED_AT, value);
        mEditor.commit();
    }

    public String getDEVICEID() {
        return mPref.getString(DEVICEID, "-1");
    }
    public void setDEVICEID(String value) {
        mEditor.putString(DEVICEID, value);
        mEditor.commit();
    }


    public String getUserId() {
        return mPref.getString(USER_ID, "-1");
    }
    public void setUserId(String value) {
        mEditor.putString(USER_ID, value);
        mEditor.commit();
    }

    /**
     * The flag is stored under the CREATE_SHORTCUT key, so getIsAppInstalled reads back this same
     * value.
     */
    public void setIsAppInstalled(boolean isShortCut) {
        mEditor.putBoolean(CREATE_SHORTCUT, isShortCut);
        mEditor.commit();
    }



    public boolean getIsAppInstalled() {
        // Returns false until setIsAppInstalled has stored a value, and again after clearSession.
        return mPref.getBoolean(CREATE_SHORTCUT, false);
    }

    public String getOpenGroupWindow() {
        return mPref.getString(OPEN_GROUP_WINDOW, "-1");
    } //  in case if value Does not content return defaut -1
    public void setOpenGroupWindow(String str) {
        mEditor.putString(OPEN_GROUP_WINDOW, str);
        mEditor.commit();
    }


    public String getGuId() {
        return mPref.getString(GU_ID, "-1");
    }
    public void setGuId(String value) {
        mEditor.putString(GU_ID, value);
        mEditor.commit();
    }

    /**
     * Sound and vibrate settings are kept as strings, so an unset value ("-1") can be told apart
     * from whatever text a caller saved.
     */
    public String getIsSoundOn() {
        return mPref.getString(IS_SOUND_ON, "-1");
    }
    public void setIsSoundOn(String value) {
        mEditor.putString(IS_SOUND_ON, value);
        mEditor.commit();
    }

    public String getIsVibrateOn() {
        return mPref.getString(IS_VIBRATE_ON, "-1");
    }
    public void setIsVibrateOn(String value) {
        mEditor.putString(IS_VIBRATE_ON, value);
        mEditor.commit();
    }

    public String getQrCodeScr() {
        return mPref.getString(QR_CODE_SCR, "-1");
    }
    public void setQrCodeScr(String str) {
        mEditor.putString(QR_CODE_SCR, str);
        mEditor.commit();
    }

    public String getFROM() {
        return mPref.getString(FROM, "-1");
    }
    public void setFROM(String str) {
        mEditor.putString(FROM, str);
        mEditor.commit();
    }


    public String getGrUrl() {
        return mPref.getString(GR_URL, "-1");
    }
    public void setGrUrl(String str) {
        mEditor.putString(GR_URL, str);
        mEditor.commit();
    }



    /**
     * Returns the result of commit(), which is true when the change reached persistent storage.
     * The key may be any string, not only the constants above, and a key that is not present still
     * leads to a commit.
     */
    public boolean delete(String key) {

        SharedPreferences.Editor editor = mPref.edit();
        editor.remove(key);
        return editor.commit();
    }

    /**
     * Removes every key in the "appdata" file, including the device and user ids. After it runs,
     * each getter returns its default.
     */
    public void clearSession() {
        SharedPreferences.Editor editor = mPref.edit();
        editor.clear();
        editor.commit();
    }


    // Deletes a stored value
    public void remove(String key) {
        // Does the same as delete, but ignores the result of commit, so the caller cannot see
        // whether the write succeeded.
        SharedPreferences.Editor editor = mPref.edit();
        editor.remove(key);
        editor.commit();
    }


    /**
     * Stores an int, so this key must be read with getInt. Reading it as another type would throw
     * ClassCastException.
     */
    public void setNotificationCount(int count) {
        mEditor.putInt(NOTIFICATION_COUNT, count);
        mEditor.commit();
    }

    public int getNotificationCount() {
        return mPref.getInt(NOTIFICATION_COUNT, 0); // in case if value Does not content return defaut 0
    }

    /**
     * Returns 0 when no join time has been stored, for example after clearSession.
     */
    public long getGrJoinedAt() {
        return mPref.getLong(GR_JOINED_AT, 0L);
    }

    public void setGrJoinedAt(long value) {
        mEditor.putLong(GR_JOINED_AT, value);
        mEditor.commit();
    }

    /**
     * Returns false until setIsGroupExpired has stored a value.
     */
    public boolean isGroupExpired() {
        return mPref.getBoolean(IS_GROUP_EXPIRED, false);
    }

    public void setIsGroupExpired(boolean value){
        mEditor.putBoolean(IS_GROUP_EXPIRED, value);
        mEditor.commit();
    }


}
