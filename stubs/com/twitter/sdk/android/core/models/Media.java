// Stand-in for Twitter Kit's com.twitter.sdk.android.core.models.Media (Twitter Kit is not served by any
// registry): the answer to a media upload.
package com.twitter.sdk.android.core.models;

public class Media {

    public final long mediaId;
    public final String mediaIdString;
    public final long size;

    public Media(long mediaId, String mediaIdString, long size) {
        this.mediaId = mediaId;
        this.mediaIdString = mediaIdString;
        this.size = size;
    }
}
