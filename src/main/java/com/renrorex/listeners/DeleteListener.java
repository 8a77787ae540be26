package com.renrorex.listeners;

public interface DeleteListener
{
    /**
     * Six String parameters share one type, so swapped arguments still compile silently.
     */
    void delete(String userName, long time, String grId, String grCode, String userId, String grName, int position, String uniqueMessageId);
}
