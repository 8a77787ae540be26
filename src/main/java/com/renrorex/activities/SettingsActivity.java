/*
 * Two switches start from the stored strings and write "on" or "off" as soon as they are toggled.
 * The tone row opens the system ringtone picker, preset to the bundled tone as its default and to
 * the current tone. The picker's answer is stored only in onActivityResult, and only when the user
 * confirmed a choice.
 */
package com.renrorex.activities;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.renrorex.R;
import com.renrorex.Utils.SessionData;
import com.renrorex.base.BaseActivity;
import com.renrorex.prefrence.ChatPreference;
import com.renrorex.services.MyFirebaseMessagingService;

/**
 * Notification settings: sound and vibrate ("on"/"off" in SessionData) and the tone (its uri in
 * ChatPreference, empty for the bundled tone). MyFirebaseMessagingService reads all three.
 */
public class SettingsActivity extends BaseActivity {

    /**
     * Ties the picker's answer back to this screen; results carrying any other request code are
     * ignored below.
     */
    private static final int RC_TONE = 1016;
    private SessionData sessionData;
    private ChatPreference chatPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.settings_title);
        sessionData = new SessionData(this);
        chatPreference = new ChatPreference(this);

        Switch swSound = findViewById(R.id.sw_sound);
        Switch swVibrate = findViewById(R.id.sw_vibrate);
        // Compared ignoring case, so any stored value other than some spelling of "on" shows the
        // switch off.
        swSound.setChecked(sessionData.getIsSoundOn().equalsIgnoreCase("on"));
        swVibrate.setChecked(sessionData.getIsVibrateOn().equalsIgnoreCase("on"));
        // Listeners are attached after setChecked, so filling the switches from storage does not
        // write the same values back.
        swSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sessionData.setIsSoundOn(isChecked ? "on" : "off");
            }
        });
        swVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sessionData.setIsVibrateOn(isChecked ? "on" : "off");
            }
        });

        findViewById(R.id.tv_tone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                // With the silent entry hidden, the user can pick only a real tone or the default
                // entry.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                // What the picker returns when the user chooses its "Default" entry: here, the
                // bundled tone.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, MyFirebaseMessagingService.getDefaultTone(SettingsActivity.this));
                // Preselects the tone now in use, which is the stored uri or the bundled one when
                // none is stored.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, MyFirebaseMessagingService.getTone(SettingsActivity.this));
                startActivityForResult(intent, RC_TONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one that returns no data, leaves the stored tone unchanged.
        if (requestCode == RC_TONE && resultCode == RESULT_OK && data != null) {
            Uri tone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // A null pick is stored as empty, which getTone turns back into the bundled tone.
            chatPreference.setNotifyPath(tone == null ? "" : tone.toString());
        }
    }
}
