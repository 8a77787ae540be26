/*
 * Checks that the sound and vibration switches on the settings screen, reached from home, shape
 * the next notification. After each change another member sends to the group, PushKit delivers the
 * push, and the test reads the channel of the latest notification. The first round turns sound off
 * and vibration on. The second picks a tone through the ringtone picker and turns sound back on.
 */
package com.renrorex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationChannel;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import com.renrorex.R;
import com.renrorex.Utils.SessionData;
import com.renrorex.services.PushKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void settingsFromHomeChangeTheNextNotification() throws Exception {
        PushKit kit = new PushKit("Bob");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        new SessionData(home).setIsSoundOn("on"); // as the first start leaves it
        home.findViewById(R.id.second_right_action_icon).performClick();
        SettingsActivity settings = PushKit.open(SettingsActivity.class, shadowOf(home).getNextStartedActivity());

        // With sound stored as "on", the first click turns it off; the assertions below expect
        // vibration on after the sw_vibrate click.
        settings.findViewById(R.id.sw_sound).performClick();
        settings.findViewById(R.id.sw_vibrate).performClick();
        kit.otherSendsToGroup("Quiet");
        kit.deliver();
        // From Android 8 the notification's channel holds its sound and vibration.
        NotificationChannel channel = PushKit.channelOf(PushKit.lastNotification());
        // A channel with no sound makes no noise.
        assertNull(channel.getSound());
        assertTrue(channel.shouldVibrate());

        settings.findViewById(R.id.tv_tone).performClick();
        // The tone row opens the system ringtone picker for a result.
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // Feeds the picker's answer back as if the user had chosen tone.
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        // The second click turns sound back on, now with the picked tone; vibration stays as set
        // before.
        settings.findViewById(R.id.sw_sound).performClick();
        kit.otherSendsToGroup("Loud");
        kit.deliver();
        channel = PushKit.channelOf(PushKit.lastNotification());
        assertEquals(tone, channel.getSound());
        assertTrue(channel.shouldVibrate());
    }
}
