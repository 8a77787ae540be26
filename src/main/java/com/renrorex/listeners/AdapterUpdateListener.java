package com.renrorex.listeners;

/**
 * Callback that points the message with the given sender name and time at the downloaded file path.
 */
public interface AdapterUpdateListener
{

    void updateAdapter(String path, String name, long time);
}
