package com.renrorex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renrorex.creategroup.CreateOrJoinActivity;
import com.renrorex.prefrence.ChatPreference;

/**
 * Launcher. A logged-in user goes to the group list, anyone else to create-or-join.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<?> next = new ChatPreference(this).isUserLoggedIn() ? HomeActivity.class : CreateOrJoinActivity.class;
        startActivity(new Intent(this, next));
        finish();
    }
}
