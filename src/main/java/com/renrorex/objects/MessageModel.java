/*
 * Serializable message holder with public fields and accessors. It carries text, a sender name, a
 * time, an int type, a unique id, a group id, and offline and deleted flags.
 */
package com.renrorex.objects;

import java.io.Serializable;

/**
 * <p>Message data model
 */
public class MessageModel implements Serializable {


    public String text;
    public String name;
    public long time;
    /**
     * Both the public field and setOfflineData write it; the setter name drops the "is" prefix.
     */
    public boolean isOfflineData;
    /**
     * Has a getter but no setter, as does uniqueMessageId. grId has neither, so outside code
     * reaches it only through the public field.
     */
    public int type;
    public String uniqueMessageId;
    public boolean isDeleted;
    public String grId;

    /**
     * Sets all eight fields; grId comes before isDeleted in the signature, though the fields
     * declare isDeleted first.
     */
    public MessageModel(String text, String name, long time, boolean isOfflineData, int type, String uniqueMessageId, String grId, boolean isDeleted) {
        this.text = text;
        this.name = name;
        this.type = type;
        this.time = time;
        this.grId = grId;
        this.isOfflineData = isOfflineData;
        this.uniqueMessageId = uniqueMessageId;
        this.isDeleted = isDeleted;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isOfflineData() {
        return isOfflineData;
    }

    public void setOfflineData(boolean offlineData) {
        isOfflineData = offlineData;
    }

    public int getType() {
        return type;
    }

    public String getUniqueMessageId() {
        return uniqueMessageId;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }
}
