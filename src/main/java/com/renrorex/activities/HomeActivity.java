/*
 * Hosts the group list and turns notification taps into an opened group chat. onCreate registers a
 * connectivity receiver that copies each connection change into the app-wide internet status, then
 * init resets the session's chat state, clears all of the app's notifications and swaps in a fresh
 * GroupFragment that carries any just-created group code. A notification reaches
 * redirectToGroupChat from onCreate at launch, or from onNewIntent when the activity already
 * exists. That method clears the notification stores shared as static fields of
 * MyFirebaseMessagingService and starts the chat screen. onDestroy unregisters the receiver and
 * writes a marker into the "group_data" preferences.
 */
package com.renrorex.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.renrorex.Fragments.GroupFragment;
import com.renrorex.R;
import com.renrorex.Utils.SessionData;
import com.renrorex.base.BaseActivity;
import com.renrorex.creategroup.CreateGroupActivity;
import com.renrorex.creategroup.CreateOrJoinActivity;
import com.renrorex.network.ConnectivityReceiver;
import com.renrorex.services.MyFirebaseMessagingService;

public class HomeActivity extends BaseActivity {

    FloatingActionMenu fabMenu;
    FloatingActionButton fabCreateGroup;
    FloatingActionButton fabJoinGroup;
    private SessionData sessionData;
    /**
     * This flag and the code below it change only when the launch intent carries "is_from_create".
     * Otherwise the code stays empty, and init passes the empty string on to the fragment.
     */
    private boolean isFromCreate = false;
    private String createdGroupCode = "";
    /**
     * Set just before registering, so that onDestroy unregisters only a receiver that was really
     * registered. Unregistering one that was never registered throws IllegalArgumentException.
     */
    private boolean mIsConnListenerRegistered;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the fragment now in the container gets the result, and only when it is a
        // GroupFragment. Any other fragment there gets nothing.
        Fragment myFragment = getSupportFragmentManager().findFragmentById(R.id.mycontainer);
        if (myFragment instanceof GroupFragment) {
            myFragment.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mConnectionListener != null) {
            // The try block lets onDestroy carry on to the preference write below even if
            // unregistering fails.
            try {
                if (mIsConnListenerRegistered)
                    unregisterReceiver(mConnectionListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // commit writes synchronously, so "-1" is stored under "update_all_data" before onDestroy
        // returns.
        SharedPreferences sharedPreferences = getSharedPreferences("group_data", MODE_PRIVATE);
        SharedPreferences.Editor spe = sharedPreferences.edit();
        spe.putString("update_all_data", "-1");
        spe.commit();

    }

    /**
     * A single final instance is created with the activity, so the receiver registered in onCreate
     * is the same object that onDestroy unregisters.
     */
    private final ConnectivityReceiver mConnectionListener = new ConnectivityReceiver() {
        @Override
        public void onStateChange(boolean isConnected) {
            super.onStateChange(isConnected);
            getApp().setInternetStatus(isConnected);

        }
    };

    private void registerReceiver() {
        IntentFilter filterConn = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mIsConnListenerRegistered = true;
        // Calls the inherited two-argument Context method, not this class's no-argument
        // registerReceiver, so there is no recursion.
        registerReceiver(mConnectionListener, filterConn);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home2);


        registerReceiver();

        int flag = getIntent().getFlags();
        setPageTitle("Hamisu", false);
        getRightSecondIcon();

        if (getIntent().hasExtra("is_from_create")) {
            isFromCreate = getIntent().getBooleanExtra("is_from_create", false);
            createdGroupCode = getIntent().getStringExtra("create_group_code");
        }
        // A launch from recents replays the old intent, so the notification branch is skipped and
        // an old tap does not open a chat a second time. A screen rebuilt from saved state (after a
        // rotation) likewise opens no chat again.
        if ((flag & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            init();
        } else if (getIntent() != null && getIntent().hasExtra("isFromNotification")) {
            init();
            if (getIntent().getBooleanExtra("isFromNotification", false) && savedInstanceState == null) {
                Log.e("HomeActivity", "PUSH_NOTIFICATION");
                redirectToGroupChat(getIntent());
            }
        } else {
            init();
        }

    }

    public void init() {
        sessionData = new SessionData(this);
        // Each call to init stores the literal "nochat" as the channel name and zeroes the
        // notification count.
        sessionData.setChannelName("nochat");
        sessionData.setNotificationCount(0);

        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = new GroupFragment();
        Bundle bundle = new Bundle();
        bundle.putString("create_group_code", createdGroupCode);
        fragment.setArguments(bundle);
        // Popping with a null name and POP_BACK_STACK_INCLUSIVE empties the whole back stack. The
        // new GroupFragment is then the only fragment state left in the container.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().replace(R.id.mycontainer, fragment).commit();

        fabMenu = findViewById(R.id.floating_action_menu);
        fabCreateGroup = findViewById(R.id.fab_create_group);
        fabJoinGroup = findViewById(R.id.fab_join_group);

        fabCreateGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, CreateGroupActivity.class));
            }
        });

        fabJoinGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(HomeActivity.this, CreateOrJoinActivity.class);
                // CreateOrJoinActivity receives this boolean extra, set to true, under its fully
                // qualified key.
                intent.putExtra("com.renrorex.activities.HomeActivity.intentIsFromHomeActivity", true);
                startActivity(intent);

            }
        });
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Unlike onCreate, this path checks neither isFromNotification nor saved state, so every
        // intent delivered here goes to redirectToGroupChat. getIntent() still returns the launch
        // intent, because setIntent is not called.
        Log.e("HomeActivity", "==1=====ON_NEW_INTENT=======");
        super.onNewIntent(intent);
        Log.e("on new intent", "ON_NEW_INTENT");

        redirectToGroupChat(intent);


    }


    public void redirectToGroupChat(Intent intent) {
        // The inbox list and counter are cleared for all groups. The count maps and message maps
        // lose only the entry for this gr_id.
        MyFirebaseMessagingService.sNotificationInboxItems.clear();
        MyFirebaseMessagingService.count = 0;

        String title = intent.getStringExtra("title");
        String gr_id = intent.getStringExtra("gr_id");

        MyFirebaseMessagingService.notificationCountMap.remove(gr_id);
        MyFirebaseMessagingService.notificationMapList.remove(gr_id);

        MyFirebaseMessagingService.notificationCountMapPrivate.remove(gr_id);
        MyFirebaseMessagingService.notificationMapListPrivate.remove(gr_id);

        String gr_code = intent.getStringExtra("gr_code");
        String gr_name = intent.getStringExtra("gr_name");
        String gr_created_at = intent.getStringExtra("gr_created_at");
        String message = intent.getStringExtra("message");
        String sender = intent.getStringExtra("sender");
        String channel = intent.getStringExtra("channel");


        // Copies the notification extras one by one, so any that are missing arrive as null.
        // isFromNotification is forced to false for the chat screen.
        Intent intent1 = new Intent(this, GroupChatActivitySupriya.class);
        intent1.putExtra("title", title);
        intent1.putExtra("gr_id", gr_id);
        intent1.putExtra("gr_code", gr_code);
        intent1.putExtra("gr_name", gr_name);
        intent1.putExtra("gr_created_at", gr_created_at);
        intent1.putExtra("message", message);
        intent1.putExtra("sender", sender);
        intent1.putExtra("channel", channel);
        intent1.putExtra("isFromNotification", false);
        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent1);

    }


    @Override
    public void onSecondRightActionClick(View view) {
        super.onSecondRightActionClick(view);
        startActivity(new Intent(this, SettingsActivity.class));
    }
}
