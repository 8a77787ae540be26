/*
 * Checks the group page opened by tapping a group chat's title bar: the url its web view loads,
 * the items of its overflow menu and the dialog each item shows. menuTitles and dialogMessage read
 * the latest popup menu and dialog, so each runs right after the tap that shows it. The menu is
 * reopened before every item it tests. The second test shows the items offered change with the
 * group's stored data.
 */
package com.renrorex.activities;

import static com.renrorex.StandIns.idle;
import static com.renrorex.activities.GroupKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorex.R;
import com.renrorex.database.GroupDataOperation;
import com.renrorex.objects.Groups;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.MediaService;
import com.twitter.sdk.android.core.services.StatusesService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebActivityTest {

    /**
     * Puts ';' after every title, the last included, so a two-item menu reads as "A;B;".
     */
    private static String menuTitles() {
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            titles.append(menu.getItem(i).getTitle()).append(';');
        }
        return titles.toString();
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static WebActivity openFromChat(Groups g) {
        GroupChatActivitySupriya chat = openChat(g);
        chat.findViewById(R.id.layout_group_title).performClick();
        return follow(chat, WebActivity.class);
    }

    @Test
    public void groupWithUrlShowsItsPageAndMenu() throws Exception {
        installTwitterApp();
        Groups g = newGroup("example.org/meetup", 0);
        WebActivity web = openFromChat(g);

        assertEquals(g.getGr_name(), ((TextView) web.findViewById(R.id.title)).getText().toString());
        assertEquals("http://example.org/meetup", shadowOf(web.webview).getLastLoadedUrl());
        web.findViewById(R.id.first_right_action_icon).performClick();
        assertEquals("Description;Created Date;Code;Share Code;", menuTitles());

        tapPopup(R.id.description);
        assertEquals("Walks and talks", dialogMessage());
        web.findViewById(R.id.first_right_action_icon).performClick();
        tapPopup(R.id.created_date);
        String created = g.getGr_created_at();
        // The timestamp is shown reordered: yyyy-MM-dd followed by a time becomes MM-dd-yyyy with
        // the same time, built from substrings 5–7, 8–10, 0–4 and everything from index 10.
        assertEquals(created.substring(5, 7) + "-" + created.substring(8, 10) + "-" + created.substring(0, 4)
                + created.substring(10), dialogMessage());
        web.findViewById(R.id.first_right_action_icon).performClick();
        tapPopup(R.id.code);
        assertEquals(g.getGr_code(), dialogMessage());

        web.findViewById(R.id.first_right_action_icon).performClick();
        tapPopup(R.id.share_code);
        final Dialog share = ShadowDialog.getLatestDialog();
        // The QR image is set after the dialog shows, so the test waits for a drawable before
        // decoding it.
        waitUntil(() -> ((ImageView) share.findViewById(R.id.group_image)).getDrawable() != null);
        assertEquals(g.getGr_code(), ((TextView) share.findViewById(R.id.txt_code)).getText().toString());
        assertEquals(g.getGr_code(), qr((ImageView) share.findViewById(R.id.group_image)));
        share.findViewById(R.id.img_whatsapp).performClick();
        // The share icon starts an intent aimed at that app's package, with text that begins with
        // the code.
        Intent sent = shadowOf(web).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Networking at Meetora. Enter the code : " + g.getGr_code()));

        // Counting the posted tweets first makes the one this tap posts the entry at index before.
        int before = StatusesService.postedTweets.size();
        share.findViewById(R.id.img_twitter).performClick();
        idle();
        Tweet tweet = StatusesService.postedTweets.get(before);
        assertTrue(tweet.text.startsWith("Enter the code : " + g.getGr_code()));
        // The tweet's first attached media decodes to the group code as well.
        assertEquals(g.getGr_code(), qr(MediaService.uploadedMedia.get(tweet.mediaIds.get(0))));

        // Created Date (tapped above) left no copy of the chat database in shared storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "mychatapp.sqlite").exists());
    }

    @Test
    public void menuFollowsTheGroup() throws Exception {
        Groups g = newGroup("https://example.org", 25 * HOUR);
        // Stores an image url among the group's values in the local database before the page
        // opens.
        new GroupDataOperation().updateGroup(g.getGr_name(), g.getGr_code(), g.getGr_url(),
                "http://127.0.0.1:8089/images/p.jpg", "", 0);
        WebActivity web = openFromChat(g);
        assertEquals("https://example.org", shadowOf(web.webview).getLastLoadedUrl());
        web.findViewById(R.id.first_right_action_icon).performClick();
        // Only two items are offered here, against four in the first test.
        assertEquals("Group Image;Created Date;", menuTitles());
        tapPopup(R.id.group_image);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.group_imageview).isShown());
    }
}
