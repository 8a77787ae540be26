// Stand-in for Fabric's io.fabric.sdk.android.Kit (the Fabric SDK is not served by any registry):
// a service that Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
