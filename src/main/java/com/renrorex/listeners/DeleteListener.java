package com.renrorex.listeners;

public interface DeleteListener
{
    /**
     * Seven String parameters share one type, so swapped arguments still compile silently.
     */
    void delete(String message, long time, String name, String text, String id, String file, int is, String gUniqueMsgId);
}
