/*
 * Checks that a connectivity broadcast reaches three places: the Application's connected flag, the
 * action bar colour of the open screen, and the outbox of unsent chat messages. Each step swaps
 * the active network on the ConnectivityManager shadow, broadcasts CONNECTIVITY_ACTION, then runs
 * the main looper so receivers act before the asserts. PushKit supplies the stored group and the
 * signed-in phone.
 */
package com.renrorex.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import com.renrorex.R;
import com.renrorex.StandIns;
import com.renrorex.activities.GroupChatActivitySupriya;
import com.renrorex.activities.HomeActivity;
import com.renrorex.activities.SettingsActivity;
import com.renrorex.application.Application;
import com.renrorex.database.ChatDataOperation;
import com.renrorex.services.PushKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityReceiverTest {

    @Test
    public void aChangeOfConnectionReachesTheStatusTheBarAndTheOutbox() throws Exception {
        PushKit kit = new PushKit("Bob");
        GroupChatActivitySupriya chat = kit.openGroupChat();
        ConnectivityManager cm = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored later in the test.
        NetworkInfo network = cm.getActiveNetworkInfo();

        shadowOf(cm).setActiveNetworkInfo(null);
        chat.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs queued main-looper work so the receiver has handled the broadcast before the
        // checks.
        StandIns.idle();
        assertFalse(Application.getInstance().isInternetConnected());
        assertEquals(chat.getResources().getColor(R.color.light_grey_bg), barColour(chat));
        ((EditText) chat.findViewById(R.id.editText)).setText("Sent when back online");
        chat.findViewById(R.id.btn_send).performClick();
        // Sending while offline must leave exactly one message stored as not yet synced.
        assertEquals(1, new ChatDataOperation().getUnSynchedPostedMessage().size());

        shadowOf(cm).setActiveNetworkInfo(network);
        chat.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The outbox empties only once the queued message goes out after reconnecting. waitFor
        // keeps the looper and its clock moving while the backend reply arrives.
        PushKit.waitFor(() -> new ChatDataOperation().getUnSynchedPostedMessage().isEmpty());
        assertTrue(Application.getInstance().isInternetConnected());
        assertEquals(chat.getResources().getColor(R.color.buttonBackground), barColour(chat));
    }

    @Test
    public void aScreenWithoutItsOwnReceiverShowsTheSharedStatus() throws Exception {
        new PushKit("Bob");
        HomeActivity home = PushKit.open(HomeActivity.class, null);
        home.findViewById(R.id.second_right_action_icon).performClick();
        // Settings is built from the intent that Home started for the icon tap. The broadcast is
        // then sent from Home, yet the colour is read from Settings.
        SettingsActivity settings = PushKit.open(SettingsActivity.class, shadowOf(home).getNextStartedActivity());
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(cm).setActiveNetworkInfo(null);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIns.idle();
        assertEquals(home.getResources().getColor(R.color.light_grey_bg), barColour(settings));
    }

    private static int barColour(Activity activity) throws Exception {
        View bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar_container);
        // getDeclaredField looks only at the bar's own class, so a field held by a superclass
        // throws NoSuchFieldException. A background that isn't a ColorDrawable fails the cast.
        Field background = bar.getClass().getDeclaredField("mBackground");
        background.setAccessible(true);
        return ((ColorDrawable) background.get(bar)).getColor();
    }
}
