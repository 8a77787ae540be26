// Stand-in for Twitter Kit's com.twitter.sdk.android.core.services.MediaService (Twitter Kit is not served
// by any registry). There is no Twitter server: an upload keeps the media's bytes in memory under a fresh id.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.Media;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.RequestBody;
import okio.Buffer;
import retrofit2.Call;

public class MediaService {

    private static final String TAG = "MediaService";

    /** The bytes of every uploaded media, keyed by its media id string. */
    public static final Map<String, byte[]> uploadedMedia = new ConcurrentHashMap<>();

    private static final AtomicLong nextId = new AtomicLong(1);

    private final TwitterSession session;

    public MediaService(TwitterSession session) {
        this.session = session;
    }

    /**
     * Uploads the raw bytes in media. mediaData (the base64 form) and additionalOwners are not used.
     */
    public Call<Media> upload(final RequestBody media, RequestBody mediaData, RequestBody additionalOwners) {
        return new LocalCall<>("media/upload", new LocalCall.Work<Media>() {
            @Override
            public Media run() throws IOException {
                if (session == null) {
                    throw new TwitterException("Not signed in");
                }
                if (media == null) {
                    throw new TwitterException("No media to upload");
                }
                Buffer buffer = new Buffer();
                media.writeTo(buffer);
                long id = nextId.getAndIncrement();
                Media uploaded = new Media(id, String.valueOf(id), buffer.size());
                uploadedMedia.put(uploaded.mediaIdString, buffer.readByteArray());
                Twitter.getLogger().d(TAG, "Uploaded media " + id + " (" + uploaded.size + " bytes)");
                return uploaded;
            }
        });
    }
}
