package com.renrorex.network;

/**
 * Network change check interface
 */
public interface NetworkListener
{
    //check isConnectedToInternet
    void onStatusChange(boolean status);
}
