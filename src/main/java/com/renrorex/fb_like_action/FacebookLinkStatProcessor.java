package com.renrorex.fb_like_action;

/**
 * Obtains the stats of a link for FacebookLinkStatTask. Each implementation decides what it
 * fetches and what its Result holds.
 */
public interface FacebookLinkStatProcessor {

    /**
     * What a processor returns for one URL.
     */
    interface Result {
    }

    Result processUrl(String url) throws Exception;
}
