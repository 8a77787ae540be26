/*
 * Reads and writes the chat tables on the shared SQLite handle: group messages in ChatData,
 * private messages in PrivateChatData, and posts waiting to be sent in OfflineData and
 * OfflinePrivateData. Each insert first runs the matching checkFor lookup on the message's unique
 * id, and returns 0 without writing if a row is already there. Pending posts are read back by
 * is_syched = 0 and, once sent, deleted by unique id for group posts or by _id for private ones.
 * The four read methods catch exceptions, close their cursor and return the rows built so far, so
 * a failure gives a short or empty list, not an error.
 */
package com.renrorex.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.renrorex.Utils.TextUtils;
import com.renrorex.objects.Message;
import com.renrorex.objects.MessageModel;
import com.renrorex.objects.PrivateMessage;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ChatDataOperation {
    String TAG = ChatDataOperation.class.getSimpleName();
    /**
     * Taken from DBConnection.getInstance once, in the constructor, so an instance made before
     * DBConnection.closeDB keeps using the closed handle.
     */
    SQLiteDatabase db;

    public ChatDataOperation() {
        db = DBConnection.getInstance();
    }

    // insert chats
    public long insertRecord(String from, String texts, String name, Long time, int type, String grId, String uniqueMessageId, int isDeleted) {
        // Returns 0 when the unique id is already in ChatData, otherwise SQLiteDatabase.insert's
        // result: the new row id, or -1 if the insert fails. The from argument is only logged and
        // name is what gets stored as the sender. The lookup returns false when it throws, so a
        // failing check still lets the insert go ahead.
        Log.e(TAG, "Chat Adapter Message inserted from : " + from);
        if (checkForDataExistsinGroupChat(uniqueMessageId)) {
            Log.e(TAG, "Duplicate data occured Skipped text : " + texts);
            return 0;
        } else {
            ContentValues values = new ContentValues();
            values.put("uniquemessageid", uniqueMessageId);
            values.put("texts", texts);
            values.put("name", name);
            values.put("time", time);
            values.put("type", type);
            values.put("gr_id", grId);
            values.put("is_deleted", isDeleted);
            return db.insert("ChatData", null, values);
        }
    }

    // insert offline posts
    public long insertPostRecord(String message, String filepath, String channelName, long time, String groupIds, String groupcode, String groupName, String groupcreatedat, String userName, String uniqueMessageId) {
        Log.e("Offline Post", "inserting data into DB " + message + "  " + filepath + "  " + channelName + "  " + time + "  " + groupIds + "  " + groupcode + "  " + groupName + "  " +groupcreatedat + "  " +userName);

        // The duplicate check looks only in OfflineData, so a message already present in ChatData
        // can still be queued here.
        if (checkForOfflineDataExistsinGroupChat(uniqueMessageId)) {
            Log.e(TAG, "Duplicate data occured Skipped text : " + uniqueMessageId);
            return 0;
        } else {
            ContentValues values = new ContentValues();
            values.put("message", message);
            values.put("filepath", filepath);
            values.put("channelname", channelName);
            values.put("time", time);
            values.put("gr_id", groupIds);
            values.put("gr_code", groupcode);
            values.put("gr_name", groupName);
            values.put("gr_created_at", groupcreatedat);
            values.put("user_name", userName);
            // 0 marks the row as pending, which is the only value getUnSynchedPostedMessage
            // selects.
            values.put("is_syched", 0);
            values.put("uniquemessageid", uniqueMessageId);
            return db.insert("OfflineData", null, values);
        }

    }

    /**
     * Builds one Message per pending OfflineData row, in whatever order SQLite returns them,
     * because the query has no ORDER BY.
     */
    public List<Message> getUnSynchedPostedMessage() {

        Cursor c = null;
        List<Message> offlineDataInfo = new ArrayList<>();
        try {
            int id;
            String message, pathfile, channelname, grID,  grCode, grName, grDate, grUserName, uniqueMessageId;
            long formatedTimestamp;
            int is_syched;
            c = db.rawQuery("select * from OfflineData where is_syched = 0", null);
            while (c.moveToNext()) {
                {
                    id = c.getInt(c.getColumnIndex("_id"));
                    message = c.getString(c.getColumnIndex("message"));
                    pathfile = c.getString(c.getColumnIndex("filepath"));
                    channelname = c.getString(c.getColumnIndex("channelname"));
                    formatedTimestamp = c.getLong(c.getColumnIndex("time"));
                    grID = c.getString(c.getColumnIndex("gr_id"));
                    grCode = c.getString(c.getColumnIndex("gr_code"));
                    grName = c.getString(c.getColumnIndex("gr_name"));
                    grDate = c.getString(c.getColumnIndex("gr_created_at"));
                    grUserName = c.getString(c.getColumnIndex("user_name"));
                    uniqueMessageId = c.getString(c.getColumnIndex("uniquemessageid"));
                    // Fixed at 0 because the query returns only rows with is_syched = 0.
                    is_syched = 0;

                    offlineDataInfo.add(new Message(id, message, pathfile, channelname, formatedTimestamp, grID, grCode, grName, grDate, grUserName, is_syched, uniqueMessageId));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closing after the catch releases the cursor whether the loop ends normally or throws; c
        // is null only if rawQuery itself threw.
        if (c != null)
            c.close();
        return offlineDataInfo;
    }

    /**
     * Deletes every OfflineData row with this unique id rather than setting is_syched, so a sent
     * post leaves the queue entirely; returns the number removed, 0 when none matched.
     */
    public int updateSynchedPostedMessages(String uniqueMessageId) {
        int nRowsDeleted;
        String delete = "uniquemessageid = ?";
        nRowsDeleted = db.delete("OfflineData", delete, new String[]{String.valueOf(uniqueMessageId)});
        return nRowsDeleted;
    }

    public long insertPrivatePostRecord(String message, String filePath, String channelName, String groupIds, String groupcode, String groupName, String userName, String rUserName, long time, String guId, String grGuId, String uniqueMessageId) {
        Log.e("Offline Private Post", "inserting data into DB " + message + "  " + filePath + "  " + channelName + "  " + groupIds + "  " + groupcode + "  " + groupName + "  " + userName + "  " + rUserName + " " + time + "  " + guId + "  " + grGuId + " " + uniqueMessageId);

        // Same contract as insertPostRecord but for OfflinePrivateData: 0 for a unique id already
        // queued there, otherwise the row id or -1, with is_syched starting at 0.
        if (checkForOfflineDataExistsinPrivateChat(uniqueMessageId)) {
            Log.e(TAG, "Duplicate data occured Skipped text : " + uniqueMessageId);
            return 0;
        } else {
            ContentValues values = new ContentValues();
            values.put("message", message);
            values.put("filepath", filePath);
            values.put("channelname", channelName);
            values.put("gr_id", groupIds);
            values.put("gr_code", groupcode);
            values.put("gr_name", groupName);
            values.put("user_name", userName);
            values.put("receiver_user_name", rUserName);
            values.put("time", time);
            values.put("gu_id", guId);
            values.put("gr_gu_id", grGuId);
            values.put("uniquemessageid", uniqueMessageId);
            values.put("is_syched", 0);
            return db.insert("OfflinePrivateData", null, values);
        }
    }

    /**
     * Mirrors getUnSynchedPostedMessage for OfflinePrivateData; the _id passed into each
     * PrivateMessage is the key that updateSynchedPrivatePostedMessages later deletes by.
     */
    public List<PrivateMessage> getUnSynchedPostedPrivateMessage() {
        Cursor c = null;
        List<PrivateMessage> offlineDataInfo = new ArrayList<>();
        try {
            int id, is_syched;
            String message, filePath, uMessageId, channelName, groupIds, groupcode, groupName, username, rUserName, guId, grguId;
            long time;
            c = db.rawQuery("select * from OfflinePrivateData where is_syched = 0", null);
            while (c.moveToNext()) {
                id = c.getInt(c.getColumnIndex("_id"));
                uMessageId = c.getString(c.getColumnIndex("uniquemessageid"));
                message = c.getString(c.getColumnIndex("message"));
                filePath = c.getString(c.getColumnIndex("filepath"));
                channelName = c.getString(c.getColumnIndex("channelname"));
                groupIds = c.getString(c.getColumnIndex("gr_id"));
                groupcode = c.getString(c.getColumnIndex("gr_code"));
                groupName = c.getString(c.getColumnIndex("gr_name"));
                username = c.getString(c.getColumnIndex("user_name"));
                rUserName = c.getString(c.getColumnIndex("receiver_user_name"));
                time = c.getLong(c.getColumnIndex("time"));
                guId = c.getString(c.getColumnIndex("gu_id"));
                grguId = c.getString(c.getColumnIndex("gr_gu_id"));
                is_syched = 0;

                offlineDataInfo.add(new PrivateMessage(id, uMessageId, message, filePath, channelName, groupIds, groupcode, groupName, username, rUserName, time, guId, grguId, is_syched));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (c != null)
            c.close();
        return offlineDataInfo;
    }

    /**
     * Private posts are removed by row _id, unlike group posts, which are removed by unique id;
     * returns the count removed, 0 when the row is already gone.
     */
    public int updateSynchedPrivatePostedMessages(int id) {
        int nRowsDeleted;
        String delete = "_id" + " = " + id;
        nRowsDeleted = db.delete("OfflinePrivateData", delete, null);
        return nRowsDeleted;
    }

    // get chat
    public LinkedList<MessageModel> getChatData(String groupId) {
        LinkedList<MessageModel> messages = new LinkedList<>();
        Cursor c = null;
        try {
            // Ascending time yields oldest first; each MessageModel gets the groupId argument
            // rather than the row's gr_id, which the filter makes equal.
            c = db.rawQuery("select * from ChatData where gr_id = ? ORDER BY time ASC", new String[]{String.valueOf(groupId)});
            while (c.moveToNext()) {

                int type = c.getInt(c.getColumnIndex("type"));
                String text = c.getString(c.getColumnIndex("texts"));
                String from = c.getString(c.getColumnIndex("name"));
                long timeStampTime = c.getLong(c.getColumnIndex("time"));
                String uniqueMessageId = c.getString(c.getColumnIndex("uniquemessageid"));
                // Only a stored 1 counts as deleted; every other value reads as false.
                boolean isDeleted = c.getInt(c.getColumnIndex("is_deleted")) == 1;


                messages.add(new MessageModel(text, from, timeStampTime, false, type, uniqueMessageId, groupId,isDeleted));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (c != null) {
            c.close();
        }
        return messages;
    }

    // delete chats
    public void deleteGrpChat(String grpId, long timeStampTime, String from, String message) {
        Log.e(TAG, "Delete Params :  Message " + message);
        String query;
        int row = 0;
        try {
            // An empty but non-null message deletes every row of the group with that timestamp
            // whatever its text. Any other message, including null, must also match texts, and
            // String.valueOf turns null into the string "null". Example: group "7" at time 1000
            // with message "" clears all such rows; with "hi", only the rows whose texts is "hi".
            if (message != null && message.length() == 0) {
                query = "Delete from ChatData WHERE gr_id = ? and time = ?";
                // execSQL returns no count, so row stays 0 and the log below reports 0 even when
                // this branch deleted rows.
                db.execSQL(query, new Object[]{String.valueOf(grpId), String.valueOf(timeStampTime)});
            } else {
                query = " gr_id = ? and time = ? and texts = ?";
                row = db.delete("ChatData", query, new String[]{String.valueOf(grpId), String.valueOf(timeStampTime), String.valueOf(message)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e(TAG, "Delete Group Chat from :" + from + " of Message " + message + "  Deleted rows :" + row);

    }

    /**
     * Deletes by unique id only and does nothing when the id is not stored; from appears only in
     * the log.
     */
    public void deleteGrpChat(String uniqueMessageId, String from) {
        Log.e(TAG, "Delete Params :  Message " + uniqueMessageId + ", From where: " + from);
        String query = " uniquemessageid = ?";
        db.delete("ChatData", query, new String[]{String.valueOf(uniqueMessageId)});

    }

    // insert private chat
    public long insertPrivateChat(String userID, String message, String userName, String loginUser, long time, int type, String grPuId, String uGuId, String uniqueMessageId, int isDeleted) {
        // Maps arguments onto PrivateChatData: userName goes to s_name, loginUser to r_name,
        // grPuId to gr_id and uGuId to gu_id, while userID is only logged. Returns 0 if
        // unique_message_id already holds this id, else the row id or -1.
        Log.e(TAG, "Chat Adapter Message inserted from : " + userID);
        if (checkForDataExistsinPrivateChat(uniqueMessageId)) {
            Log.e(TAG, "Duplicate Private data occured Skipped text : " + message);
            return 0;
        } else {
            ContentValues values = new ContentValues();
            values.put("texts", message);
            values.put("s_name", userName);
            values.put("r_name", loginUser);
            values.put("time", time);
            values.put("type", type);
            values.put("gr_id", grPuId);
            values.put("gu_id", uGuId);
            values.put("unique_message_id", uniqueMessageId);
            values.put("is_deleted", isDeleted);
            return db.insert("PrivateChatData", null, values);
        }
    }

    // delete private chats
    public void deletePrivateChat(String grpId, long timeStampTime) {
        // Removes every private row of the group that has exactly this timestamp, so messages
        // stored with the same time are deleted together.
        String query = "Delete from PrivateChatData WHERE gr_id = ? and time = ?";
        Log.e(TAG, "Delete Group Chat Query : " + query);
        db.execSQL(query, new Object[]{String.valueOf(grpId), String.valueOf(timeStampTime)});
    }

    public void deletePrivateChat(String uniqueMessageId, String from) {

        // The deleted count goes only to the log; it is 0 when the id is absent.
        int row = db.delete("PrivateChatData", " unique_message_id = ?", new String[]{String.valueOf(uniqueMessageId)});
        Log.e(TAG, "Deleted rows :" + row + "     Delete Private Params :  Message " + uniqueMessageId + ", From where: " + from);
    }

    // get private chats
    public LinkedList<MessageModel> getPRivateChatData(String groupId, String senderName, String receiver) {
        LinkedList<MessageModel> messages = new LinkedList<>();
        Cursor c = null;
        try {
            // With both names set, returns the group's rows sent by senderName to receiver plus
            // every row of the group sent by receiver, whatever its r_name. Example: sender A and
            // receiver B give A to B and B to anyone, but not A to C. Otherwise all rows of the
            // group come back.
            if (!TextUtils.isNullOrEmpty(senderName) && !TextUtils.isNullOrEmpty(receiver)) {
                String userNameSelection = "(gr_id = ? and s_name = ? and r_name = ?) or (gr_id = ? and s_name = ?)";

                c =
                        db.rawQuery("select * from PrivateChatData where " + userNameSelection + " order by time asc",
                                new String[]{String.valueOf(groupId), senderName, receiver, String.valueOf(groupId), receiver});

            } else {
                String userNameSelection = "gr_id = ?";
                c =
                        db.rawQuery("select * from PrivateChatData where " + userNameSelection + " order by time asc",
                                new String[]{String.valueOf(groupId)});

            }

            while (c.moveToNext()) {
                int type = c.getInt(c.getColumnIndex("type"));
                String text = c.getString(c.getColumnIndex("texts"));
                String from = c.getString(c.getColumnIndex("s_name"));
                String uniqueMessageId = c.getString(c.getColumnIndex("unique_message_id"));
                long timeStampTime = c.getLong(c.getColumnIndex("time"));
                boolean isDeleted = c.getInt(c.getColumnIndex("is_deleted")) == 1;


                messages.add(new MessageModel(text, from, timeStampTime, false, type, uniqueMessageId, groupId, isDeleted));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ASSIGN-OP", e.getLocalizedMessage());
        }
        if (c != null) {
            c.close();
        }
        return messages;
    }

    // check whether the chat message already exists
    public boolean checkForDataExistsinGroupChat(String texts, String name, Long time, String grId, int type) {
        // Matches on text, time, sender and group instead of unique id; String.valueOf turns any
        // null argument into the text "null".
        String query = "select * from ChatData where texts = ? and time = ? and name = ? and gr_id = ?";
        String[] args = {String.valueOf(texts), String.valueOf(time), String.valueOf(name), String.valueOf(grId)};
        // Types 1, 2 and 3 switch to a suffix match: texts "a.jpg" becomes the pattern "%a.jpg",
        // which also finds a stored "dir/a.jpg". LIKE also ignores ASCII case and treats % or _
        // inside texts as wildcards.
        if (type == 3 || type == 1 || type == 2) {
            query = "select * from ChatData where texts like ? and time = ? and name = ? and gr_id = ?";
            args[0] = "%" + texts;
        }
        try {
            Cursor c = db.rawQuery(query, args);
            // Any number of matching rows above zero counts as existing; a query error is printed
            // and reported as false.
            if (c.getCount() > 0) {
                c.close();
                return true;
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean checkForNotificationReceivedonSameGroup(String grpId, String guName) {
        String query;
        Cursor c;
        try {
            // True when UserData already holds a row for this group id and user name. Only
            // android.database.SQLException is caught, so other exceptions reach the caller.
            query = "select * from UserData where gr_id = ? and gu_name = ?";
            c = db.rawQuery(query, new String[]{String.valueOf(grpId), String.valueOf(guName)});
            if (c.getCount() > 0) {
                c.close();
                return true;
            }
            c.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The duplicate check behind insertRecord; it returns false both when the id is absent and
     * when the query throws.
     */
    public boolean checkForDataExistsinGroupChat(String uniqueMessageId) {
        String query;
        try {
            query = "select * from ChatData where uniquemessageid = ?";
            Cursor c = db.rawQuery(query, new String[]{String.valueOf(uniqueMessageId)});
            if (c.getCount() > 0) {
                c.close();
                return true;
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Used by insertPostRecord; it checks only the OfflineData queue.
     */
    public boolean checkForOfflineDataExistsinGroupChat(String uniqueMessageId) {
        String query;
        try {
            query = "select * from OfflineData where uniquemessageid = ?";
            Cursor c = db.rawQuery(query, new String[]{String.valueOf(uniqueMessageId)});
            if (c.getCount() > 0) {
                c.close();
                return true;
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // check private chat data exist
    public boolean checkForDataExistsinPrivateChat(String unique_message_id) {
        // Used by insertPrivateChat; PrivateChatData names this column unique_message_id, unlike
        // the other tables.
        String query;
        try {
            query = "select * from PrivateChatData where unique_message_id = ?";
            Cursor c = db.rawQuery(query, new String[]{String.valueOf(unique_message_id)});
            if (c.getCount() > 0) {
                c.close();
                return true;
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Used by insertPrivatePostRecord; OfflinePrivateData keeps the uniquemessageid spelling.
     */
    public boolean checkForOfflineDataExistsinPrivateChat(String uniqueMessageId) {
        String query;
        try {
            query = "select * from OfflinePrivateData where uniquemessageid = ?";
            Cursor c = db.rawQuery(query, new String[]{String.valueOf(uniqueMessageId)});
            if (c.getCount() > 0) {
                c.close();
                return true;
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
