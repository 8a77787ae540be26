package com.renrorex.objects;

/**
 * An outgoing text message. It is a MessageModel, which already carries the text, time and
 * offline flag the outgoing text row shows.
 */
public class TextMessageOut extends MessageModel {
    public TextMessageOut(String text, String name, long time, boolean isOfflineData, String uniqueMessageId, String grId) {
        super(text, name, time, isOfflineData, 4, uniqueMessageId, grId, false);
    }
}
