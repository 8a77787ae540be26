// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterApiClient (Twitter Kit is not served by
// any registry).
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.MediaService;
import com.twitter.sdk.android.core.services.StatusesService;

/**
 * The services, acting for the given session.
 */
public class TwitterApiClient {

    private final TwitterSession session;

    public TwitterApiClient(TwitterSession session) {
        this.session = session;
    }

    public MediaService getMediaService() {
        return new MediaService(session);
    }

    public StatusesService getStatusesService() {
        return new StatusesService(session);
    }
}
