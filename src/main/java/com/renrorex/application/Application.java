package com.renrorex.application;

import android.content.Context;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.renrorex.Utils.CommonUtils;
import com.renrorex.base.BaseActivity;
import com.renrorex.database.DBConnection;
import com.renrorex.network.NetworkListener;
import com.renrorex.prefrence.ChatPreference;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

/**
 * Process-wide entry point. It holds the single instance, the chat preference, the last known
 * internet status and the listeners told when that status changes.
 */
public class Application extends MultiDexApplication {

    public static final String TAG = Application.class.getSimpleName();

    public static String TWITTER_KEY = "YOUR_TWITTER_KEY";
    public static String TWITTER_SECRET = "YOUR_TWITTER_SECRET";

    private ChatPreference chatPreference;

    /**
     * Array list of network listeners
     */
    private ArrayList<NetworkListener> mNetworkListeners;

    /**
     * Boolean to check whether the internet is connected/ not
     */
    private boolean mIsInternetAvailable;

    /**
     * Instance of the application class
     */
    public static Application mInstance;
    /**
     * Method that returns the instance of the application class
     *
     * @return the instance of the application
     */
    public static synchronized Application getInstance() {
        // Null until onCreate has assigned the instance, so callers running before the application
        // is created get null.
        return mInstance;
    }


    /**
     * Method to get the chat Preference
     *
     * @return the chat preference
     */
    public ChatPreference getChatPreference() {
        return chatPreference;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before the database and the SDKs start, so crash reporting is already active
        // while the rest of onCreate runs.
        Fabric.with(this, new Crashlytics());

        mInstance = this;

        FacebookSdk.sdkInitialize(getApplicationContext());

        // setNetworkListener, removeNetworkListener and setInternetStatus all use this list, so
        // none of them may be called before onCreate.
        mNetworkListeners = new ArrayList<>();

        /**
         * Lets check whether the internet is connected/ not
         */
        mIsInternetAvailable = CommonUtils.isConnectedToInternet(this);

        // A builder with no detect calls produces a policy that flags nothing, which replaces any
        // VM checks set earlier in the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Opened once per process here and closed only in onTerminate.
        DBConnection.openDB();
        Log.e(TAG, "Database opened successfully");

        BaseActivity.offlineVariables();

        TwitterConfig config  = new TwitterConfig.Builder(this)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET))
                .debug(true)
                .build();

        Twitter.initialize(config);

        chatPreference = new ChatPreference(this);

        if (!Fabric.isInitialized()) {
            Crashlytics.log("Crashlytics not Initialized.");
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files before onCreate, so classes stored in them can be used
        // there.
        MultiDex.install(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated processes, never on production devices, so
        // this close cannot be relied on.
        DBConnection.closeDB();

        Log.e(TAG, "Database closed successfully");

    }


    /**
     * Method to add a network listener to the ArrayList
     *
     * @param mNetworkListener, the network listener
     */
    public void setNetworkListener(NetworkListener mNetworkListener) {
        // A listener already in the list (by equals) is ignored, so each listener is told at most
        // once per change.
        if (mNetworkListeners.contains(mNetworkListener)) {
            return;
        }
        mNetworkListeners.add(mNetworkListener);
    }

    /**
     * Method that checks whether the internet is connected/ not
     *
     * @return the boolean indicating the internet connection
     */
    public boolean isInternetConnected() {
        return mIsInternetAvailable;
    }

    /**
     * Method that stores the status of the internet and notifies all registered listeners
     *
     * @param mIsInternetAvailable the status of internet connection
     */
    public void setInternetStatus(boolean mIsInternetAvailable) {
        // The status is stored before listeners are notified, so a listener that calls
        // isInternetConnected sees the new value.
        this.mIsInternetAvailable = mIsInternetAvailable;

        // The list is iterated directly, so a listener must not add or remove listeners from
        // inside onStatusChange. Null entries are skipped.
        for (NetworkListener mCurrentNetworkListener : mNetworkListeners) {
            if (mCurrentNetworkListener != null) {
                mCurrentNetworkListener.onStatusChange(mIsInternetAvailable);
            }
        }
    }

    public void removeNetworkListener(NetworkListener mNetworkListener) {
        // Removing a listener that was never added leaves the list unchanged.
        mNetworkListeners.remove(mNetworkListener);
    }

}
