/*
 * Holds one direct message between a sender and a receiver. It carries group context, a time, a
 * combined group key and a sync flag. Unlike Message, it has setters for most fields, so an
 * instance can be built empty and filled in. messageId and uniqueMessageId have no setters, so
 * their values come only from the fourteen-argument constructor.
 */
package com.renrorex.objects;

public class PrivateMessage {
    /**
     * Settable only through the full constructor; the no-argument constructor leaves it 0.
     */
    private int messageId;
    /**
     * Settable only through the full constructor; the no-argument constructor leaves it null.
     */
    private String uniqueMessageId;
    private String message;
    private String filePath;
    private String channelName;
    private String groupId;
    private String groupCode;
    private String groupName;
    private String userName;
    private String receiverUserName;
    private long time;
    private String groupUserId;
    /**
     * This class only stores the value and never derives it from groupCode and groupUserId, so
     * callers must keep the three in step.
     */
    private String groupCodeGroupUserId;
    /**
     * An int flag, written by setIsSynched without range checks.
     */
    private int isSynched;

    /**
     * Empty object for setter-based filling. messageId stays 0 and uniqueMessageId stays null,
     * since neither has a setter.
     */
    public PrivateMessage() {
    }

    /**
     * Takes fourteen arguments, eleven of them Strings, in field order. time is the eleventh
     * argument, right after receiverUserName.
     */
    public PrivateMessage(int messageId, String uniqueMessageId, String message, String filePath, String channelName, String groupId, String groupCode, String groupName, String userName, String receiverUserName, long time, String groupUserId, String groupCodeGroupUserId, int isSynched) {
        this.messageId = messageId;
        this.uniqueMessageId = uniqueMessageId;
        this.message = message;
        this.filePath = filePath;
        this.channelName = channelName;
        this.groupId = groupId;
        this.groupCode = groupCode;
        this.groupName = groupName;
        this.userName = userName;
        this.receiverUserName = receiverUserName;
        this.time = time;
        this.groupUserId = groupUserId;
        this.groupCodeGroupUserId = groupCodeGroupUserId;
        this.isSynched = isSynched;
    }

    //setter methods
    public void setMessage(String message) {
        this.message = message;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setReceiverUserName(String receiverUserName) {
        this.receiverUserName = receiverUserName;
    }

    /**
     * Accepts any long; nothing here ties it to a unit or range.
     */
    public void setTime(long time) {
        this.time = time;
    }

    public void setGroupUserId(String groupUserId) {
        this.groupUserId = groupUserId;
    }

    public void setGroupCodeGroupUserId(String groupCodeGroupUserId) {
        this.groupCodeGroupUserId = groupCodeGroupUserId;
    }

    public void setIsSynched(int isSynched) {
        this.isSynched = isSynched;
    }


    //getter methods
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

    public String getGroupCode() {
        return groupCode;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getUserName() {
        return userName;
    }

    public String getReceiverUserName() {
        return receiverUserName;
    }

    public long getTime() {
        return time;
    }

    public String getGroupUserId() {
        return groupUserId;
    }

    public String getGroupCodeGroupUserId() {
        return groupCodeGroupUserId;
    }

    public int getIsSynched() {
        return isSynched;
    }

    public String getUniqueMessageId() {
        return uniqueMessageId;
    }
}
