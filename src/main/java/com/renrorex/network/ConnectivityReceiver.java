/*
 * Broadcast receiver that checks internet connectivity through CommonUtils on each broadcast and
 * passes the result to onStateChange.
 */
package com.renrorex.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renrorex.Utils.CommonUtils;

/**
 * Network broadcast receiver
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = CommonUtils.isConnectedToInternet(context);
        onStateChange(isConnected);
    }

    /**
     * Empty here, so subclasses override it to act on the boolean.
     */
    public void onStateChange(boolean status)
    {

    }

}
