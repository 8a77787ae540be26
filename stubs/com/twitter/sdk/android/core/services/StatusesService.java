// Stand-in for Twitter Kit's com.twitter.sdk.android.core.services.StatusesService (Twitter Kit is not
// served by any registry). There is no Twitter server: an update is recorded in memory.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import retrofit2.Call;

public class StatusesService {

    private static final String TAG = "StatusesService";

    /** Every posted tweet, oldest first. */
    public static final List<Tweet> postedTweets = Collections.synchronizedList(new ArrayList<Tweet>());

    private static final AtomicLong nextId = new AtomicLong(1);

    private final TwitterSession session;

    public StatusesService(TwitterSession session) {
        this.session = session;
    }

    /**
     * Posts status with the media listed (comma separated) in mediaIds, which must have been uploaded.
     * The reply, sensitivity, location, place and trimming arguments are not used.
     */
    public Call<Tweet> update(final String status, Long inReplyToStatusId, Boolean possiblySensitive,
                              Double latitude, Double longitude, String placeId, Boolean displayCoordinates,
                              Boolean trimUser, final String mediaIds) {
        return new LocalCall<>("statuses/update", new LocalCall.Work<Tweet>() {
            @Override
            public Tweet run() {
                if (session == null) {
                    throw new TwitterException("Not signed in");
                }
                if (status == null || status.isEmpty()) {
                    throw new TwitterException("Missing status");
                }
                List<String> media = new ArrayList<>();
                if (mediaIds != null && !mediaIds.isEmpty()) {
                    for (String id : mediaIds.split(",")) {
                        if (!MediaService.uploadedMedia.containsKey(id.trim())) {
                            throw new TwitterException("Unknown media id " + id);
                        }
                        media.add(id.trim());
                    }
                }
                Tweet tweet = new Tweet(nextId.getAndIncrement(), status, media, session.getUserName());
                postedTweets.add(tweet);
                Twitter.getLogger().d(TAG, "Posted " + tweet);
                return tweet;
            }
        });
    }
}
