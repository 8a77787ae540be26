// Stand-in for Twitter Kit's com.twitter.sdk.android.core.models.Tweet (Twitter Kit is not served by any
// registry): a posted status with the ids of the media attached to it.
package com.twitter.sdk.android.core.models;

import java.util.List;

public class Tweet {

    public final long id;
    public final String idStr;
    public final String text;
    public final List<String> mediaIds;
    public final String userName;

    public Tweet(long id, String text, List<String> mediaIds, String userName) {
        this.id = id;
        this.idStr = String.valueOf(id);
        this.text = text;
        this.mediaIds = mediaIds;
        this.userName = userName;
    }

    @Override
    public String toString() {
        return "Tweet{id=" + idStr + ", user=" + userName + ", text=" + text + ", mediaIds=" + mediaIds + "}";
    }
}
