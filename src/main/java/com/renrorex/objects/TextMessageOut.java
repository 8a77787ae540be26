package com.renrorex.objects;

import com.renrorex.constants.AppConstants;

/**
 * An outgoing text message. It is a MessageModel, which already carries the text, time and
 * offline flag the outgoing text row shows.
 */
public class TextMessageOut extends MessageModel {
    public TextMessageOut(String text, String name, long time, boolean isOfflineData, String uniqueMessageId, String grId) {
        super(text, name, time, isOfflineData, AppConstants.TYPE_MESSAGE_OUT_TEXT, uniqueMessageId, grId, false);
    }
}
