package com.renrorex.listeners;

/**
 * Callback for refreshing adapter state for the message with uniqueMsgId.
 */
public interface AdapterUpdateListener
{

    void updateAdapter(String uniqueMsgId, String grid, long id);
}
