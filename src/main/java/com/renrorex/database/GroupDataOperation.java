/*
 * Keeps a local SQLite copy of groups, their members and each member's photo per group, using the
 * table and column names defined in Tables. insertGroup and insertUsers first probe for an
 * existing row with checkForGroupExists or checkForUserExists and switch to an update when one is
 * found, so the same server record can be handed in repeatedly. Reads walk a Cursor and either
 * build a list or keep the last matching row. Most lookups print an exception and fall back to
 * null, 0, an empty string or an empty list. Every method goes through the single database handle
 * taken when the object is constructed.
 */
package com.renrorex.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.renrorex.Utils.CommonUtils;
import com.renrorex.database.Tables.ChatUserImage;
import com.renrorex.database.Tables.GroupData;
import com.renrorex.database.Tables.UserData;
import com.renrorex.objects.Groups;
import com.renrorex.objects.UserDataObj;

import java.util.ArrayList;

/**
 * Database operations on the GroupData, UserData and ChatUserImage tables.
 */
public class GroupDataOperation {

    private String TAG = GroupDataOperation.class.getSimpleName();

    /**
     * Taken from DBConnection.getInstance() once per instance when the field initializer runs;
     * every query and write in this class uses this one handle.
     */
    SQLiteDatabase sqLiteDatabase=DBConnection.getInstance();

    /*
    Insert group in database
    */
    public long insertGroup(long _Id, String Name, String Url, String Description,long code, String createdAt,String photo
            ,int is_admin,int _status,int shutdown,int unreadMessageCount) {

        /* Before inserting data check if group with Id is already exist or not in local table.
        If it exists it is updated, otherwise a new group is inserted.
         */
        if (checkForGroupExists(_Id))
        {
            // The update path matches the stored row by group code, not by _Id, and refreshes only
            // name, url, photo, description and shutdown; is_admin, status, createdAt and the
            // unread count keep their stored values.
            updateGroup(Name, ""+code, Url, photo,Description,shutdown);
            // 0 marks the update path; a real insert returns the new row id, or -1 when
            // SQLiteDatabase.insert fails.
            return 0;
        }

        // One column-to-value map for the new row; _id is never put, so SQLite assigns it as the
        // row id.
        ContentValues values = null;
        values = new ContentValues();
        String description ="";
        String name="";
        String url="";
        // Decoding runs in the order name, description, url; if a call throws, that field and the
        // ones after it stay empty strings, e.g. a failure on Description stores the decoded name
        // with an empty description and url.
        try {
            name = CommonUtils.decodeString(Name);
            description = CommonUtils.decodeString(Description);
            url = CommonUtils.decodeString(Url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // put values in ContentValues(values)
        values.put(Tables.GroupData.Columns.gr_id,_Id);
        values.put(Tables.GroupData.Columns.gr_name,name);
        values.put(Tables.GroupData.Columns.gr_url,url);
        values.put(Tables.GroupData.Columns.gr_description,description);
        values.put(Tables.GroupData.Columns.gr_code,code);
        // createdAt and photo are stored as given, without decoding.
        values.put(Tables.GroupData.Columns.gr_created_at,createdAt);
        values.put(Tables.GroupData.Columns.gr_photo,photo);
        values.put(Tables.GroupData.Columns.is_admin,is_admin);
        values.put(Tables.GroupData.Columns.gr_status,_status);
        values.put(Tables.GroupData.Columns.gr_shutdown,shutdown);
        values.put(Tables.GroupData.Columns.gr_unreadmsg_count,unreadMessageCount);

        // Insert values in database
        long id = sqLiteDatabase.insert(Tables.GroupData.TABLE_NAME, null, values);

        return id; // return row id
    }

    /*- Check for group exist or not in local table */
     public boolean checkForGroupExists(long _id)
     {
         try
         {
             // _id is spliced in as a quoted literal; the gr_id column is declared long, so SQLite
             // compares numerically and '42' matches 42.
             String checkSql = "select * from "+ GroupData.TABLE_NAME +" where "
                     + GroupData.Columns.gr_id + " = '" + _id + "'";

             Cursor checkCursor = sqLiteDatabase.rawQuery(checkSql, null);

             // Any count above zero, including duplicate rows for one id, counts as existing.
             if (checkCursor.getCount()>0)
             {
                 checkCursor.close();
                 return true;
             }
             checkCursor.close(); return  false;
         }
         catch (Exception e)
         {
             // A failed query is reported as not found, which sends insertGroup down the insert
             // path.
             e.printStackTrace();

         }
         return false;
     }

    /* Get group created time from group id */
    public String getGroupCreatedTime(String grId)
    {
        String query = "SELECT * FROM " + GroupData.TABLE_NAME
                + " where " + GroupData.Columns.gr_id + " = ?";
        Cursor cursor= null;
        // grId is bound as a parameter; only the first row's gr_created_at is returned, and null
        // when no row matches.
        cursor= sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(grId)});

        Log.e(TAG,""+"cursor.getCount() = "+cursor.getCount());
        int count = cursor.getCount();
        if (count>0) {
            if (cursor.moveToFirst()) {
                String createdAt = cursor.getString(cursor.getColumnIndex(GroupData.Columns.gr_created_at));
                cursor.close();
                return createdAt;
            }
        }
        cursor.close();
        return null;
    }


    //get all group details
    public ArrayList<Groups> getAllGroups()
    {
        ArrayList<Groups> Grouparray = new ArrayList<>();
        Groups group;
        // Select All Query
        String selectQuery = "SELECT * FROM " + Tables.GroupData.TABLE_NAME;
        // Each row becomes one Groups object, read by column name so this loop does not depend on
        // column order; an empty table yields an empty list, never null.
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do
            {
                group = new Groups();

                // gr_id and gr_code are read as strings even though the schema declares them as
                // numbers.
                String grID = cursor.getString(cursor.getColumnIndex(GroupData.Columns.gr_id));
                String grName = cursor.getString(cursor.getColumnIndex(GroupData.Columns.gr_name));
                String grUrl = cursor.getString(cursor.getColumnIndex(GroupData.Columns.gr_url));
                String grDescription = cursor.getString(cursor.getColumnIndex(GroupData.Columns.gr_description));
                String grCode = cursor.getString(cursor.getColumnIndex(GroupData.Columns.gr_code));
                String grCreatedAt = cursor.getString(cursor.getColumnIndex(GroupData.Columns.gr_created_at));
                String grPhoto = cursor.getString(cursor.getColumnIndex(GroupData.Columns.gr_photo));
                int isAdmin = cursor.getInt(cursor.getColumnIndex(GroupData.Columns.is_admin));
                int shutdown = cursor.getInt(cursor.getColumnIndex(GroupData.Columns.gr_shutdown));
                int status = cursor.getInt(cursor.getColumnIndex(GroupData.Columns.gr_status));
                int unreadMessageCount = cursor.getInt(cursor.getColumnIndex(GroupData.Columns.gr_unreadmsg_count));

                Log.e(TAG," Group Unread Message Count : "+unreadMessageCount);

                group.setGr_id(grID);
                group.setGr_name(grName);
                group.setGr_url(grUrl);
                group.setGr_description(grDescription);
                group.setGr_code(grCode);
                group.setGr_created_at(grCreatedAt);
                group.setGr_photo(grPhoto);
                group.setIs_admin(isAdmin);
                group.setGr_unreadcount(unreadMessageCount);
                group.setGr_shutdown(shutdown);
                group.setGr_status(status);

                Grouparray.add(group);
            } while (cursor.moveToNext());
        }

        //Close the cursor object
        cursor.close();
        if(cursor != null) cursor.close(); //Close the cursor object
        return  Grouparray;
    }

    //inserting user details
    public long insertUsers(long gu_id,long gr_id,long gr_gu_id,String gu_name,
                            String gu_photo,String gu_device_id,String gu_join_at,int gu_admin,int gu_logout) {

        /* Before inserting data check if users with group Id & User id  is already exist or not in local table.
        If it exists it is updated, otherwise a new one is inserted. */
        if (checkForUserExists(gr_id,gu_id))
        {
            // Existing members are refreshed through the nine-argument updateUser, which keys on
            // both gu_id and gr_id; 0 is returned instead of a row id.
            updateUser(gu_id,gr_id,gr_gu_id,gu_name,gu_photo,gu_device_id,gu_join_at,gu_admin,gu_logout);
            return 0;
        }

        //New value for one record
        ContentValues values = new ContentValues();

        // put values in ContentValues(values)
        values.put(UserData.Columns.gu_id, gu_id);
        values.put(UserData.Columns.gr_id, gr_id);
        values.put(UserData.Columns.gr_gu_id, gr_gu_id);
        // Only the name is decoded, and this call is not wrapped in try, so an exception from
        // decodeString reaches the caller and nothing is inserted.
        values.put(UserData.Columns.gu_name, CommonUtils.decodeString(gu_name));
        values.put(UserData.Columns.gu_photo, gu_photo);
        values.put(UserData.Columns.gu_device_id, gu_device_id);
        values.put(UserData.Columns.gu_join_at,gu_join_at);
        values.put(UserData.Columns.gu_admin,gu_admin);
        values.put(UserData.Columns.gu_logout,gu_logout);

        // Insert values in database
        long id = sqLiteDatabase.insert(UserData.TABLE_NAME, null, values);

        return id; // return row id
    }

    /* Check for user exist or not in local UserTable */
    public boolean checkForUserExists(long grId,long guId)
    {
        try
        {
            // Membership is identified by the pair: the same gu_id in two groups gives two rows,
            // and only a row with both ids equal counts.
            String checkSql = "select * from "+ UserData.TABLE_NAME +" where "
                    + UserData.Columns.gr_id+ " = '" + grId + "'" + " and "
                    + UserData.Columns.gu_id + " = '"+guId+"'";
            Cursor checkCursor = sqLiteDatabase.rawQuery(checkSql, null);

            if (checkCursor.getCount()>0)
            {
                checkCursor.close();
                return true;
            }
            checkCursor.close();
            return  false;
        }
        catch (Exception e)
        {
            e.printStackTrace();

        }
        return false;
    }

    //check in table whether group code exist or not
    public long checkGroupCode(String grCode)
    {
        // Stays 0 when no group has the code or the query throws.
        long sCode = 0;
        try{

            String checkSql = "SELECT " +GroupData.Columns.gr_id+ " FROM "+ GroupData.TABLE_NAME +"  WHERE "
                    + GroupData.Columns.gr_code +"=?";

            Cursor dbCursor= null;
            // grCode is bound as a string; against the long-declared gr_code column SQLite
            // compares it as a number.
            dbCursor= sqLiteDatabase.rawQuery(checkSql, new String[]{String.valueOf(grCode)});
            if(dbCursor != null) {

                if (dbCursor.moveToFirst()) {
                    do {
                        // With several rows sharing a code, each overwrites sCode, so the last
                        // gr_id the cursor yields is returned; e.g. rows with ids 4 then 9 give 9.
                        sCode = dbCursor.getLong(0);
                    } while (dbCursor.moveToNext());
                }
                dbCursor.close();
            }else{
                if(dbCursor != null) dbCursor.close(); //Close the cursor object
                return  sCode;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return sCode;
    }

    //update public group information
    public void updateGroup(String grName,String grCode,String grUrl,String grPhoto,String grDescription,int shutdown)
    {
        // Rows are matched by gr_code, so every group sharing the code is changed; shutdown is
        // written into the SQL as a quoted literal while the other values are bound.
        String updateQuery = "UPDATE " + GroupData.TABLE_NAME + " set " +
                GroupData.Columns.gr_name +"=?,"+
                GroupData.Columns.gr_url +"=?,"+
                GroupData.Columns.gr_photo +"=?,"+
                GroupData.Columns.gr_description +"=?, "+
                GroupData.Columns.gr_shutdown +"='"+shutdown+ "' "+
                " WHERE " + GroupData.Columns.gr_code + "=?";
        // Name, url and description are decoded while photo is stored as given; String.valueOf
        // turns a null photo or code into the text null.
        sqLiteDatabase.execSQL(updateQuery, new Object[]{
                String.valueOf(CommonUtils.decodeString(grName)),
                String.valueOf(CommonUtils.decodeString(grUrl)),
                String.valueOf(grPhoto),
                String.valueOf(CommonUtils.decodeString(grDescription)),
                String.valueOf(grCode)});
    }

    //update user information
    public void updateUser(long gu_id,long gr_id,long gr_gu_id,String gu_name,String gu_photo,
                           String gu_device_id,String gu_join_at,int gu_admin,int gu_logout)
    {
        // gr_gu_id, gu_admin and gu_logout are spliced in as quoted literals, while name, photo,
        // device id and join time fill the four placeholders in that order; the WHERE clause needs
        // both gu_id and gr_id so only this membership row changes.
        String updateQuery = "UPDATE " + UserData.TABLE_NAME + " set " +

                UserData.Columns.gr_gu_id +"='"+ gr_gu_id + "',"+
                UserData.Columns.gu_name +"= ?,"+
                UserData.Columns.gu_photo +"= ?,"+
                UserData.Columns.gu_device_id +"= ?, "+
                UserData.Columns.gu_join_at +"= ?, "+
                UserData.Columns.gu_admin +"='"+ gu_admin+"', "+
                UserData.Columns.gu_logout +"='"+ gu_logout+"' "+
                " WHERE " + UserData.Columns.gu_id + " = '" + gu_id+ "'" + " and "
                +UserData.Columns.gr_id+"="+ "'"+gr_id+"'";

        sqLiteDatabase.execSQL(updateQuery, new Object[]{
                String.valueOf(CommonUtils.decodeString(gu_name)),
                String.valueOf(gu_photo),
                String.valueOf(gu_device_id),
                String.valueOf(gu_join_at)});
    }

    /**
     * Increments the counter inside SQL, so no read is needed first; a count of 3 becomes 4, and
     * an id with no row changes nothing.
     */
    public void updateGroupUnreadMessageCount(String grID)
    {
        String updateQuery = "UPDATE " + GroupData.TABLE_NAME + " set " +
                GroupData.Columns.gr_unreadmsg_count +"= "+ GroupData.Columns.gr_unreadmsg_count + " + 1 "+
                " WHERE " + GroupData.Columns.gr_id + "= ?";
        Log.e(TAG,"Executing query : "+updateQuery);
        sqLiteDatabase.execSQL(updateQuery, new Object[]{String.valueOf(grID)});
    }

    //getting group details
    public Groups getGroup(String grId) {

        Groups group = null;
        try{

            String checkSql = "SELECT * FROM "+ GroupData.TABLE_NAME +"  WHERE "
                    + GroupData.Columns.gr_id +"=?";
            Cursor dbCursor= null;
            // Columns are read by position 1 to 11, skipping _id at 0, in the order
            // Tables.GroupData.CREATE_TABLE declares them, so adding or reordering a column there
            // shifts every index here.
            dbCursor= sqLiteDatabase.rawQuery(checkSql, new String[]{String.valueOf(grId)});
            if(dbCursor != null) {

                if (dbCursor.moveToFirst()) {
                    do {
                        // With several rows for one id each overwrites group and the last one is
                        // returned; no row or a query error returns null.
                        group = new Groups(dbCursor.getString(1),
                                dbCursor.getString(2),
                                dbCursor.getString(3),
                                dbCursor.getString(4),
                                dbCursor.getString(5),
                                dbCursor.getString(6),
                                dbCursor.getString(7),
                                dbCursor.getInt(8),
                                dbCursor.getInt(9),
                                dbCursor.getInt(10),
                                dbCursor.getInt(11));
                    } while (dbCursor.moveToNext());
                }else{
                    group = null;
                }
                dbCursor.close();

            }else{if(dbCursor != null) dbCursor.close(); //Close the cursor object
                return  group;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return group;
    }

    //update group information
    public Groups updateGroupInfo(String grId,String grUrl,String grPhoto,String grDescription)
    {
        // group is never assigned, so this method returns null on every path; callers get only the
        // update's effect.
        Groups group = null;
        try{

            String updateQuery = "UPDATE " + GroupData.TABLE_NAME + " set " +
                    GroupData.Columns.gr_url +"=?,"+
                    GroupData.Columns.gr_description +"=?,"+
                    GroupData.Columns.gr_photo +"=?"+
                    " WHERE " + GroupData.Columns.gr_id + "=?";
            // Unlike updateGroup, nothing here goes through decodeString and rows are matched by
            // gr_id; the array must follow url, description, photo, id to fit the placeholders.
            sqLiteDatabase.execSQL(updateQuery, new Object[]{
                    String.valueOf(grUrl),
                    String.valueOf(grDescription),
                    String.valueOf(grPhoto),
                    String.valueOf(grId)});
        }catch (Exception e){
            e.printStackTrace();
        }
        return group;
    }

    //Delete a group from GroupData table in database
    public void deleteGroup(String gr_id)
    {
        // Element which we want to delete
        String deleteQuery = "Delete from " + GroupData.TABLE_NAME + " WHERE " + GroupData.Columns.gr_id + " =?";
        // Removes every row with that gr_id; the group's members in UserData and entries in
        // ChatUserImage stay in place.
        sqLiteDatabase.execSQL(deleteQuery, new Object[]{String.valueOf(gr_id)});
    }

    //delete group and then user from user data table in database
    public void deleteUser(String gu_id,String gr_id)
    {
        // The group row goes first, then every UserData row for gu_id is removed across all
        // groups, since the WHERE clause checks gu_id only.
        deleteGroup(gr_id);

        // Element which we want to delete
        String deleteQuery = "Delete from " + UserData.TABLE_NAME + " WHERE " + UserData.Columns.gu_id + " =?";

        sqLiteDatabase.execSQL(deleteQuery, new Object[]{String.valueOf(gu_id)});
    }

    //delete users of a group from user data table in database
    public void deleteUserofDeletedGroup(String gr_id)
    {
        // Element which we want to delete
        String deleteQuery = "Delete from " + Tables.UserData.TABLE_NAME + " WHERE " + Tables.UserData.Columns.gr_id  + " =?";

        // Removes all member rows of gr_id and leaves GroupData untouched, so deleteGroup is
        // needed for the group row itself.
        sqLiteDatabase.execSQL(deleteQuery, new Object[]{String.valueOf(gr_id)});
    }

    //Get user information from user data table in database
    public UserDataObj getUserInformation(String gr_id) {

        UserDataObj user = null;
        try{

            // The seven selected columns fix the indexes 0 to 6 read below; gu_device_id is not
            // selected, and gu_admin is read as a string.
            String checkSql = "SELECT "+ UserData.Columns.gu_id + ","
                    + UserData.Columns.gr_gu_id +","
                    + UserData.Columns.gu_name +","
                    + UserData.Columns.gu_photo +","
                    + UserData.Columns.gu_join_at +","
                    + UserData.Columns.gu_admin +","
                    + UserData.Columns.gu_logout +
                    " FROM "+ UserData.TABLE_NAME +"  WHERE "
                    + UserData.Columns.gr_id+"=?";
            Cursor dbCursor= null;
            dbCursor= sqLiteDatabase.rawQuery(checkSql, new String[]{String.valueOf(gr_id)});
            if(dbCursor != null) {

                if (dbCursor.moveToFirst()) {
                    do {
                        // With several members each row overwrites user, so the last row
                        // returned is given back; no member gives null.
                        user = new UserDataObj(
                                dbCursor.getString(0),//userId
                                dbCursor.getString(1),//userGuId
                                dbCursor.getString(2),//userName
                                dbCursor.getString(3),//userImage
                                dbCursor.getString(4),//userJoinedAt
                                dbCursor.getString(5),//userAdmin
                                dbCursor.getInt(6)); //userLogout
                    } while (dbCursor.moveToNext());
                }
                dbCursor.close();

            }else{if(dbCursor != null) dbCursor.close(); //Close the cursor object
                return  user;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return user;
    }

    //updating user information
    public void updateUser(String gu_id,String gu_name,String gu_url)
    {
        // Matched by gu_id alone, so name and photo change in every group the user belongs to; the
        // name is decoded, the photo is not.
        String updateQuery = "UPDATE " + UserData.TABLE_NAME + " set " +
                UserData.Columns.gu_name +"=?,"+
                UserData.Columns.gu_photo +"=?"+
                " WHERE " + UserData.Columns.gu_id + "=?";
        sqLiteDatabase.execSQL(updateQuery, new Object[]{
                String.valueOf(CommonUtils.decodeString(gu_name)),
                String.valueOf(gu_url),
                String.valueOf(gu_id)});
    }

    //update group code
    public void updateGroupCode(String grId,String grCode,String grStatus)
    {
        // The status is bound as text; the integer affinity of gr_status stores a numeric string
        // like 1 back as an integer.
        String updateQuery = "UPDATE " + GroupData.TABLE_NAME + " set " +
                GroupData.Columns.gr_code +"=?," +
                GroupData.Columns.gr_status +"=?"+
                " WHERE " + GroupData.Columns.gr_id + "=?";
        sqLiteDatabase.execSQL(updateQuery, new Object[]{
                String.valueOf(grCode),
                String.valueOf(grStatus),
                String.valueOf(grId)});
    }

    //get all group ids
    public ArrayList<String> getGroupIds(){
        ArrayList<String> groupIds =new ArrayList<>();
        try{
            // Ids come back as strings in cursor order; an empty table or a failed query gives an
            // empty list.
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT "+ GroupData.Columns.gr_id+" FROM "+ GroupData.TABLE_NAME,null);
            if(cursor != null){

                // looping through all rows and adding to list
                if (cursor.moveToFirst()) {
                    do
                    {
                        groupIds.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }else{if(cursor != null) cursor.close(); //Close the cursor object
                return  groupIds;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return groupIds;
    }

    //get all user ids
    public ArrayList<String> getUserIds(){
        ArrayList<String> userIds =new ArrayList<>();
        try{
            // A user listed in several groups appears once per membership row, so this list may
            // hold repeats.
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT "+ UserData.Columns.gu_id+" FROM "+ UserData.TABLE_NAME,null);
            if(cursor != null){

                // looping through all rows and adding to list
                if (cursor.moveToFirst()) {
                    do
                    {
                        userIds.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }else{if(cursor != null) cursor.close(); //Close the cursor object
                return  userIds;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return userIds;
    }

    //updating user logout details
    public void updateUserLogout(String gu_id,int logout)
    {
        // logout is written into the SQL as a quoted literal and applies to every group row of
        // that user.
        String updateQuery = "UPDATE " + UserData.TABLE_NAME + " set " +
                UserData.Columns.gu_logout +"='"+logout+"'"+
                " WHERE " + UserData.Columns.gu_id + "=?";
        sqLiteDatabase.execSQL(updateQuery, new Object[]{String.valueOf(gu_id)});
    }

    //updating group shutdown details
    public void updateGroupShutdown(String gr_id,int shutdown)
    {
        // Matched by gr_id, unlike updateGroupPhotobyAdmin, which matches by gr_code.
        String updateQuery = "UPDATE " + GroupData.TABLE_NAME + " set " +
                GroupData.Columns.gr_shutdown +"='"+shutdown+"'"+
                " WHERE " + GroupData.Columns.gr_id + "=?";
        sqLiteDatabase.execSQL(updateQuery, new Object[]{String.valueOf(gr_id)});
    }

    //updating group photo details
    public void updateGroupPhotobyAdmin(String gr_code,String photo)
    {
        // Every group carrying this code gets the new photo.
        String updateQuery = "UPDATE " + GroupData.TABLE_NAME + " set " +
                GroupData.Columns.gr_photo +"=?"+
                " WHERE " + GroupData.Columns.gr_code + "=?";
        sqLiteDatabase.execSQL(updateQuery, new Object[]{String.valueOf(photo), String.valueOf(gr_code)});
    }

    /* This method is used to set the Unread count to 0 when user opens the group */
    public void updateGroupUnreadMessageCounttoZero(String grID)
    {
        // The literal '0' is stored as integer 0 through the column's integer affinity, so
        // updateGroupUnreadMessageCount can add to it afterwards.
        String updateQuery = "UPDATE " + GroupData.TABLE_NAME + " set " +
                GroupData.Columns.gr_unreadmsg_count +"='0' WHERE "+ GroupData.Columns.gr_id + "= ?";
        Log.e(TAG,"Executing query : "+updateQuery);
        sqLiteDatabase.execSQL(updateQuery, new Object[]{String.valueOf(grID)});
    }

    /* This method is used to update user profile photo in group */
    public void updateuserPhotoinGroup(String grID,String guID,String name,String photo)
    {
        // Changes the member's photo in UserData first, then keeps ChatUserImage in step for the
        // same group and user pair.
        String updateQuery = "UPDATE " + UserData.TABLE_NAME + " set " +
                UserData.Columns.gu_photo +"=? WHERE "+ UserData.Columns.gr_id + "= ?"
                + " and " + UserData.Columns.gu_id + "=?";
        sqLiteDatabase.execSQL(updateQuery, new Object[]{
                String.valueOf(photo), String.valueOf(grID), String.valueOf(guID)});

        // Also updating photo in chat user name photo table
        //and if user id is not present in the database then insert in database

        //Check if user is already present in database
        String sql = "select * from " + 	ChatUserImage.TABLE_NAME +
                " where " + ChatUserImage.Columns.gr_id + "= ?" +
                " and " + ChatUserImage.Columns.gu_id + " = ?";

        // Only whether a ChatUserImage row exists for the pair decides between update and insert
        // below.
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(grID), String.valueOf(guID)});
        if (cursor != null) {

            if (cursor.moveToFirst())
            {
                //user id is present in the table hence update user photo in chat user name db table
                String updateQuery1 = "UPDATE " + ChatUserImage.TABLE_NAME + " set " +
                        ChatUserImage.Columns.url +" = ? "+
                        " WHERE "+ ChatUserImage.Columns.gr_id + " = ?"
                        + " and " +ChatUserImage.Columns.gu_id + " = ?";
                // The existing row's gu_name is left as it is; the name argument is used only when
                // a new row is inserted.
                sqLiteDatabase.execSQL(updateQuery1, new Object[]{
                        String.valueOf(photo), String.valueOf(grID), String.valueOf(guID)});
                Log.e("Offline post","User photo updated in table");
            }
            else
            {
                //insert user id in database
                ContentValues values = new ContentValues();
                values.put(ChatUserImage.Columns.gu_id, guID);
                // The name is decoded before storing, so getUserPhotoUrl must be given the decoded
                // form to find this row.
                values.put(ChatUserImage.Columns.gu_name, CommonUtils.decodeString(name));
                values.put(ChatUserImage.Columns.gr_id, grID);
                values.put(ChatUserImage.Columns.url, photo);

                long id = sqLiteDatabase.insert(ChatUserImage.TABLE_NAME, null, values);
                // SQLiteDatabase.insert returns -1 on failure, so only a real row id is logged.
                if (id > 0){

                    Log.e("Offline post","User photo inserted in table");
                }
            }
        }

        //Close the cursor object
        if(cursor != null)
        cursor.close();
    }

    /* This method is used to get the user photo url from chat name photo database table depends on user name & group id */
    public String getUserPhotoUrl(String names,String grID)
    {
        // An empty string, not null, is the result for no match or a failed query.
        String url = "";
        try{
            // Lookup is by member name and group id, not by user id, so two members sharing a name
            // in one group both match and the last row read wins.
            String checkSql = "SELECT " +ChatUserImage.Columns.url+ " FROM "+ ChatUserImage.TABLE_NAME + " where "
                    + ChatUserImage.Columns.gu_name +" = ? and "
                    + ChatUserImage.Columns.gr_id +" = ?";
            Cursor dbCursor= null;
            dbCursor= sqLiteDatabase.rawQuery(checkSql, new String[]{names, String.valueOf(grID)});
            if(dbCursor != null) {

                if (dbCursor.moveToFirst()) {
                    do {
                        url = dbCursor.getString(0);
                    } while (dbCursor.moveToNext());
                }else url="";
                dbCursor.close();

            }else{if(dbCursor != null) dbCursor.close(); //Close the cursor object
                return  url;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return  url;
    }
}
