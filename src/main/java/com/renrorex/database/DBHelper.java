/*
 * Creates and migrates the app's SQLite file through SQLiteOpenHelper, which calls onCreate for a
 * new file and onUpgrade when the stored version is lower. onCreate builds the chat, group, user,
 * private-list, offline-queue and image tables that other code queries by name. onUpgrade rebuilds
 * only PrivateChatData, so the other tables keep their layout. removeDB deletes the whole file
 * through the stored Context.
 */
package com.renrorex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Defines schema version 4 of the file "app_db".
 */
public class DBHelper extends SQLiteOpenHelper {
    String TAG = DBHelper.class.getSimpleName();
    private Context context;

    public DBHelper(Context context) {
        // onCreate runs only when the file does not yet exist. Raising this number calls
        // onUpgrade on existing files.
        super(context, "app_db", null, 4);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // All statements share one try, so a failure skips the tables after it and is only logged;
        // onCreate still returns normally, the version is recorded, and it will not run again for
        // this file.
        try {

            // Columns declared long get numeric affinity, so a timestamp bound as text in a query
            // is converted to a number before comparing.
            sqLiteDatabase.execSQL("create table ChatData(_id integer primary key," +
                    "uniquemessageid text," +
                    "texts text," +
                    "name text," +
                    "time long," +
                    "type integer," +
                    "gr_id text," +
                    "is_deleted integer)");

            sqLiteDatabase.execSQL("create table PrivateChatData(_id integer primary key," +
                    "unique_message_id text," +
                    "texts text," +
                    "s_name text," +
                    "r_name text," +
                    "time long," +
                    "type integer," +
                    "gr_id text," +
                    "is_deleted integer," +
                    "gu_id text)");

            sqLiteDatabase.execSQL("create table GroupData(_id integer primary key," +
                    "gr_id long," +
                    "gr_name text," +
                    "gr_url text," +
                    "gr_description text," +
                    "gr_code long," +
                    "gr_created_at text," +
                    "gr_photo text," +
                    "is_admin integer," +
                    "gr_status integer," +
                    "gr_shutdown integer," +
                    "gr_unreadmsg_count integer)");

            sqLiteDatabase.execSQL("create table UserData(_id integer primary key," +
                    "gu_id long," +
                    "gr_id long," +
                    "gr_gu_id long," +
                    "gu_name text," +
                    "gu_photo text," +
                    "gu_device_id text," +
                    "gu_join_at text," +
                    "gu_admin integer," +
                    "gu_logout integer)");

            sqLiteDatabase.execSQL("create table PrivateChatList(_id integer primary key," +
                    "gr_id text," +
                    "gu_id text," +
                    "gu_user text," +
                    "channel text)");

            // SQLite table names ignore case, so queries on OfflineData reach this table, and the
            // same holds for offlinePrivateData.
            sqLiteDatabase.execSQL("create table offlineData(_id integer primary key," +
                    "uniquemessageid text," +
                    "message text," +
                    "filepath text," +
                    "channelname text," +
                    "gr_id text," +
                    "gr_code text," +
                    "gr_name text," +
                    "gr_created_at text," +
                    "user_name text," +
                    "time long," +
                    "is_syched integer)");

            // receiver_user_name has no declared type, so each value keeps the storage class it
            // was bound with.
            sqLiteDatabase.execSQL("create table offlinePrivateData(_id integer primary key," +
                    "uniquemessageid text," +
                    "message text," +
                    "filepath text," +
                    "channelname text," +
                    "gr_id text," +
                    "gr_code text," +
                    "gr_name text," +
                    "user_name text," +
                    "receiver_user_name," +
                    "time long," +
                    "gu_id text," +
                    "gr_gu_id text," +
                    "is_syched integer)");

            sqLiteDatabase.execSQL("create table ChatUserImage(_id integer primary key," +
                    "gu_id text," +
                    "gu_name text," +
                    "gr_id text," +
                    "url text)");

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "while creating table" + e.toString());
        }
    }

    /**
     * The file is removed through Context.deleteDatabase; DBConnection's cached handle is not
     * cleared here.
     */
    public void removeDB() {
        context.deleteDatabase("app_db");
    }


    /**
     * Version 4 drops PrivateChatData's unique(time) on conflict replace, which deleted a stored
     * message when another one had the same time; the table is rebuilt with its rows kept.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // A file at version 1 to 3 takes this path once. SQLiteOpenHelper runs onUpgrade inside a
        // transaction, so a failing step rolls back all four and the old version stays.
        if (oldVersion < 4) {
            sqLiteDatabase.execSQL("alter table PrivateChatData rename to PrivateChatDataOld");
            sqLiteDatabase.execSQL(Tables.PrivateChatData.CREATE_TABLE);
            // select * pairs columns by position, so the table from
            // Tables.PrivateChatData.CREATE_TABLE must list the old columns in the same count and
            // order, or the copy fails or shifts values.
            sqLiteDatabase.execSQL("insert into PrivateChatData select * from PrivateChatDataOld");
            sqLiteDatabase.execSQL("drop table PrivateChatDataOld");
        }
    }
}
