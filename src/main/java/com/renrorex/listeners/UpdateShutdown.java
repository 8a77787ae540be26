/*
 * Callback interface whose single no-argument method, updateExpireGroup, carries no data.
 */
package com.renrorex.listeners;

public interface UpdateShutdown {
    void  updateExpireGroup();
}
