/*
 * Holds the table names, CREATE TABLE statements and column-name constants for the app's SQLite
 * schema, one nested class per table with a Columns class inside. Code such as GroupDataOperation
 * builds its SQL from these constants, so each Columns value has to match the spelling in the same
 * class's CREATE_TABLE, and any positional cursor read depends on the column order written there.
 * Every table starts with an integer primary key _id, which SQLite fills in when an insert leaves
 * it out.
 */
package com.renrorex.database;

/**
 * This is Tables class for the Media Messaging application.
 * In this class all Table names i.e. table name and column names define here.
 */
public class Tables {

    /* This class use for the table for publicChatData */
    public static class ChatData
    {
        public static final String TABLE_NAME = "ChatData";

        /**
         * time is declared long, which SQLite gives NUMERIC affinity; gr_id here is text, unlike
         * the numeric gr_id in GroupData.
         */
        public static final String CREATE_TABLE =
            "create table " + TABLE_NAME
                    + "(_id integer primary key,uniquemessageid text,texts text,name text,"
                    + "time long,type integer,gr_id text,is_deleted integer)";

        /**
         * Each constant must equal a column name in CREATE_TABLE above; a query built from a
         * mismatched constant fails at run time.
         */
        public static class Columns
        {
            public static final String _ID = "_id";
            public static final String UniqueMessageId = "uniquemessageid";
            public static final String Texts = "texts";
            public static final String Name = "name";
            public static final String Time = "time";
            public static final String Type = "type";
            public static final String gr_id = "gr_id";
            public static final String isDeleted = "is_deleted";
        }
    }

    /* This class use for the table for privateChatData */
    public static class PrivateChatData
    {
        public static final String TABLE_NAME = "PrivateChatData";

        /**
         * Nothing here makes time unique, so messages that share a timestamp are all kept;
         * insertPrivateChat skips a repeat by unique_message_id.
         */
        public static final String CREATE_TABLE =
                "create table " + TABLE_NAME
                        + "(_id integer primary key,unique_message_id text,texts text,s_name text,r_name text,"
                        + "time long,type integer,gr_id text,is_deleted integer,gu_id text)";
        public static class Columns
        {
            public static final String _ID = "_id";
            public static final String UniqueMessageId = "unique_message_id";
            public static final String Texts = "texts";
            public static final String SenderName = "s_name";
            public static final String ReceiverName = "r_name";
            public static final String Time = "time";
            public static final String Type = "type";
            public static final String Gr_id = "gr_id";
            public static final String isDeleted = "is_deleted";
            public static final String gu_id = "gu_id";
        }
    }

    /* This class use for the table for offlineData */
    public static class OfflineData{

        public static final String TABLE_NAME = "OfflineData";
        /**
         * The statement creates offlineData while TABLE_NAME is OfflineData; SQLite table names
         * are case-insensitive, so queries through TABLE_NAME reach this table.
         */
        public static final String CREATE_TABLE =
                "create table offlineData"
                        + "(_id integer primary key,uniquemessageid text,message text,filepath text,channelname text,"+
                        "gr_id text,gr_code text,gr_name text,gr_created_at text,user_name text,time long,is_syched integer)";
        public static class Columns
        {
            public static final String _ID = "_id";
            public static final String UniqueMessageId = "uniquemessageid";
            public static final String Message = "message";
            public static final String Filepath = "filepath";
            public static final String Channelname = "channelname";
            public static final String gr_id = "gr_id";
            public static final String gr_code = "gr_code";
            public static final String gr_name = "gr_name";
            public static final String gr_created_at = "gr_created_at";
            public static final String userName = "user_name";
            public static final String Time = "time";
            /**
             * The value is_syched matches the column as spelled in CREATE_TABLE, so changing it on
             * one side only would break queries.
             */
            public static final String Is_synched = "is_syched";
        }
    }

    /* This class use for the table for privateOfflineData */
    public static class OfflinePrivateData{

        public static final String TABLE_NAME = "OfflinePrivateData";
        /**
         * As with OfflineData, the lowercase name offlinePrivateData in the statement still
         * matches TABLE_NAME because SQLite ignores case in table names.
         */
        public static final String CREATE_TABLE =
                "create table offlinePrivateData"
                        + "(_id integer primary key,uniquemessageid text,message text,filepath text,channelname text,"+
                        "gr_id text,gr_code text,gr_name text,user_name text,receiver_user_name,time long," +
                        "gu_id text,gr_gu_id text,is_syched integer)";
        public static class Columns
        {
            public static final String _ID = "_id";
            public static final String UniqueMessageId = "uniquemessageid";
            public static final String Message = "message";
            public static final String Filepath = "filepath";
            public static final String Channelname = "channelname";
            public static final String gr_id = "gr_id";
            public static final String gr_code = "gr_code";
            public static final String gr_name = "gr_name";
            public static final String userName = "user_name";
            /**
             * receiver_user_name has no declared type in CREATE_TABLE, so SQLite applies no type
             * conversion to values stored in it.
             */
            public static final String receiverUserName = "receiver_user_name";
            public static final String Time = "time";
            public static final String Is_synched = "is_syched";
            public static final String gu_id = "gu_id";
            public static final String gr_gu_id = "gr_gu_id";
        }
    }

    /* This class use for the table for privateChatList */
    public static class PrivateChatList{

        public static final String TABLE_NAME = "PrivateChatList";
        public static final String CREATE_TABLE =
                "create table " + TABLE_NAME
                        + "(_id integer primary key,gr_id text,gu_id text,gu_user text,channel text)";
        public static class Columns
        {
            public static final String _ID = "_id";
            public static final String gr_id = "gr_id";
            public static final String gu_id = "gu_id";
            public static final String gu_user = "gu_user";
            public static final String channel = "channel";
        }
    }

    /* This class use for the table for Group Data */
    public static class  GroupData{

        public static final String TABLE_NAME = "GroupData";
        /**
         * gr_id and gr_code are declared long, which SQLite gives NUMERIC affinity, so the string
         * ids GroupDataOperation quotes or binds are compared as numbers; getGroup reads columns 1
         * to 11 by position in exactly this order.
         */
        public static final String CREATE_TABLE =
                "create table " + TABLE_NAME
                        + "(_id integer primary key,gr_id long,gr_name text,gr_url text,"+
                        "gr_description text,gr_code long,gr_created_at text,"+
                        "gr_photo text,is_admin integer,gr_status integer,gr_shutdown integer,gr_unreadmsg_count integer)";
        public static class Columns
        {
            public static final String _ID = "_id";
            public static final String gr_id = "gr_id";
            public static final String gr_name = "gr_name";
            public static final String gr_url = "gr_url";
            public static final String gr_description = "gr_description";
            public static final String gr_code = "gr_code";
            public static final String gr_photo= "gr_photo";
            public static final String gr_created_at = "gr_created_at";
            public static final String is_admin="is_admin";
            public static final String gr_status = "gr_status";
            public static final String gr_shutdown = "gr_shutdown";
            public static final String gr_unreadmsg_count = "gr_unreadmsg_count";
        }
    }

    /* This class use for the table for User Data */
    public static class  UserData{

        public static final String TABLE_NAME = "UserData";
        /**
         * Nothing in the schema makes a gu_id and gr_id pair unique; insertUsers checks for an
         * existing pair before inserting, and one user gets a row for each group.
         */
        public static final String CREATE_TABLE =
                "create table " + TABLE_NAME
                        + "(_id integer primary key,gu_id long,gr_id long,gr_gu_id long,gu_name text,"+
                        "gu_photo text,gu_device_id text,gu_join_at text,gu_admin integer,gu_logout integer)";
        public static class Columns
        {
            public static final String _ID = "_id";
            public static final String gu_id = "gu_id";
            public static final String gr_id = "gr_id";
            public static final String gr_gu_id = "gr_gu_id";
            public static final String gu_name = "gu_name";
            public static final String gu_photo = "gu_photo";
            public static final String gu_device_id = "gu_device_id";
            public static final String gu_join_at = "gu_join_at";
            public static final String gu_admin ="gu_admin";
            public static final String gu_logout = "gu_logout";
        }
    }

    /* This class use for the table for user photo in chat */
    public static class ChatUserImage
    {
        public static final String TABLE_NAME = "ChatUserImage";

        /**
         * All columns are text, ids included, so gr_id and gu_id compare as strings here; one
         * entry per member and group is kept by the check in updateuserPhotoinGroup rather than by
         * a constraint.
         */
        public static final String CREATE_TABLE =
                "create table " + TABLE_NAME
                        + "(_id integer primary key,gu_id text,gu_name text,gr_id text,url text)";

        public static class Columns
        {
            public static final String _ID = "_id";
            public static final String gu_id = "gu_id";
            public static final String gu_name = "gu_name";
            public static final String gr_id = "gr_id";
            public static final String url = "url";
        }
    }
}
