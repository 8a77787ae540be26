// Stand-in for Fabric's io.fabric.sdk.android.Kit (the Fabric SDK is not served by any registry).
package io.fabric.sdk.android;

import android.content.Context;

/**
 * A service that Fabric.with starts.
 */
public abstract class Kit {

    /**
     * Called once by Fabric.with with the context it was given.
     */
    protected abstract void onStart(Context context);
}
