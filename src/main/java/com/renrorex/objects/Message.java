/*
 * Holds one stored chat message with its group context, sender, timestamp and a sync flag. Values
 * are set through the twelve-argument constructor. The only setter is for uniqueMessageId, so
 * every other field is fixed once the object is built.
 */
package com.renrorex.objects;

/**
 * <p>Message class to hold user messages
 */
public class Message {
    private int messageId;
    private String message;
    private String filePath;
    private String channelName;
    private String groupId;
    /**
     * A long, the same type MessageModel and the listener callbacks use for time.
     */
    private long time;
    private String groupCode;
    private String groupName;
    private String groupCreateAt;
    private String userName;
    /**
     * Stored as an int, not a boolean, and this class places no limit on its value.
     */
    private int isSynched;
    private String uniqueMessageId;

    /**
     * Leaves every field null or 0, and only uniqueMessageId can be filled in afterward because it
     * has the only setter.
     */
    public Message() {
    }

    /**
     * Argument order differs from field order: time comes fifth, before groupId, so callers must
     * follow this signature rather than the field list.
     */
    public Message(int messageId, String message, String filePath, String channelName, long time, String groupId, String groupCode, String groupName, String groupCreateAt, String userName, int isSynched, String uniqueMessageId) {
        this.messageId = messageId;
        this.message = message;
        this.filePath = filePath;
        this.channelName = channelName;
        this.time = time;
        this.groupId = groupId;
        this.groupCode = groupCode;
        this.groupName = groupName;
        this.groupCreateAt = groupCreateAt;
        this.userName = userName;
        this.isSynched = isSynched;
        this.uniqueMessageId = uniqueMessageId;
    }

    public String getUniqueMessageId() {
        return uniqueMessageId;
    }

    public void setUniqueMessageId(String uniqueMessageId) {
        this.uniqueMessageId = uniqueMessageId;
    }

    public int getMessageId() {
        return messageId;
    }

    public String getMessage() {
        return message;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getGroupId() {
        return groupId;
    }

    public long getTime() {
        return time;
    }

    public int getIsSynched() {
        return isSynched;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupCreateAt() {
        return groupCreateAt;
    }

    public String getUserName() {
        return userName;
    }
}
